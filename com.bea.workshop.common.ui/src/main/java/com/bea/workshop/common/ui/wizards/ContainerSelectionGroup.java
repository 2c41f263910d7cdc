package com.bea.workshop.common.ui.wizards;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.part.DrillDownComposite;

/**
 * Provides a UI for selecting a container. This widget provides a selection
 * tree control, optionally accompanied by a text entry field. If a text entry
 * field is included, then the text must be a valid workspace path.
 * 
 */
public class ContainerSelectionGroup extends Composite {

  /**
   * Definitions for widget ids, used to set test-relevant names for widgets.
   * This allows name-based lookups, rather than having to return lots of
   * controls.
   */

  private static final String _WIDGET_NAME = "name";

  /**
   * Widget ids are the class name, a dot and a suffix, for example
   * "com.bea.workshop.common.ui.wizards.ContainerSelectionGroup.containerName".
   */
  private static final String _WIDGET = ContainerSelectionGroup.class.getName()
      + ".";

  public static final String WIDGET_CONTAINER_NAME = _WIDGET
      + "containerName";

  public static final String WIDGET_CONTAINER_TREE = _WIDGET
      + "containerTree";

  /**
   * Flag indicating whether the user can type in a new container name (<code>true</code>),
   * or must choose from existing containers only (<code>false</code>).
   */
  private boolean _allowNewContainerName = true;

  /**
    * The current container selection.
    */
  private IContainer _selectedContainer;

  /**
   * The visual viewer for selecting a container (either a folder or project).
   */
  TreeViewer _treeViewer;

  /**
   * The container name entry field; <code>null</code> if field is not shown.
   */
  private Text _containerNameField;

  /**
   * The listener to notify of events; <code>null</code> if no listener.
   */
  private Listener _listener;

  /**
   * The content provider for containers.
   */
  private IContentProvider _containerContentProvider; 

  private static final String DEFAULT_MSG_NEW_ALLOWED = IDEWorkbenchMessages.ContainerGroup_message;

  private static final String DEFAULT_MSG_SELECT_ONLY = IDEWorkbenchMessages.ContainerGroup_selectFolder;

  // sizing constants
  private static final int SIZING_SELECTION_PANE_WIDTH = 320;

  private static final int SIZING_SELECTION_PANE_HEIGHT = 300;

  /**
   * Creates a new instance of the widget.
   * 
   * @param parent
   *          The parent widget of the group.
   * @param listener
   *          A listener to receive events. Can be <code>null</code>.
   * @param allowNewContainerName
   *          Whether the user can enter a new name (<code>true</code>), or must
   *          choose from existing containers only (<code>false</code>).
   * @param message
   *          The text to display at the top of this group.
   * @param containerContentProvider
   *          The content provider to use for finding containers.
   */
  public ContainerSelectionGroup(final Composite parent,
      final Listener listener, final boolean allowNewContainerName,
      final String message, final IContentProvider containerContentProvider) {
    // Uses the default pane height of 300.
    this(parent, listener, allowNewContainerName, message,
        containerContentProvider, SIZING_SELECTION_PANE_HEIGHT);
  }

  /**
   * Creates a new instance of the widget.
   * 
   * @param parent
   *          The parent widget of the group.
   * @param listener
   *          A listener to receive events. Can be <code>null</code>.
   * @param allowNewContainerName
   *          Whether the user can enter a new name (<code>true</code>), or must
   *          choose from existing containers only (<code>false</code>).
   * @param message
   *          The text to display at the top of this group.
   * @param containerContentProvider
   *          The content provider to use for finding containers.
   * @param heightHint
   *          The initial height of the composite.
   */
  public ContainerSelectionGroup(final Composite parent,
      final Listener listener, final boolean allowNewContainerName,
      final String message, final IContentProvider containerContentProvider,
      final int heightHint) {
    super(parent, SWT.NONE);
    // These fields must be set before createContents, which reads all three.
    this._listener = listener;
    this._allowNewContainerName = allowNewContainerName;
    this._containerContentProvider = containerContentProvider;
    // A null message picks a default text that matches the mode: new names allowed, or existing
    // containers only.
    if (message != null) {
      createContents(message, heightHint);
    } else if (allowNewContainerName) {
      createContents(DEFAULT_MSG_NEW_ALLOWED, heightHint);
    } else {
      createContents(DEFAULT_MSG_SELECT_ONLY, heightHint);
    }
  }

  /**
   * Notifies any selection listener that a container selection event has been
   * received. Sets the selectedContainer field and updates the container name.
   * 
   * @param aContainer
   *          the container that has been selected.
   */
  public void containerSelectionChanged(final IContainer aContainer) {
    // In new-name mode, getContainerFullPath reads the name field rather than this field, so both
    // are kept in step here.
    _selectedContainer = aContainer;

    // Update the container name and selected container.
    if (_allowNewContainerName) {
      if (aContainer == null) {
        // Setting the text fires SWT.Modify on the field, so the listener may hear about one
        // change twice.
        _containerNameField.setText(""); //$NON-NLS-1$
      } else {
        // Shown without the leading slash, for example "/proj/src" becomes "proj/src".
        _containerNameField.setText(aContainer.getFullPath().makeRelative()
            .toString());
      }
    }

    // fire an event so the parent can update its status
    if (_listener != null) {
      // The event's widget is this group, which separates it from the Modify events the name field
      // sends to the same listener.
      final Event changeEvent = new Event();
      changeEvent.type = SWT.Selection;
      changeEvent.widget = this;
      _listener.handleEvent(changeEvent);
    }
  }

  /**
   * Creates a composite with the default height of SIZING_SELECTION_PANE_HEIGHT.
   * 
   * @param message
   *          The text to display at the top of this group.
   */
  public void createContents(final String message) {
    createContents(message, SIZING_SELECTION_PANE_HEIGHT);
  }

  /**
   * Creates a composite.
   * 
   * @param message
   *          The text to display at the top of this group.
   * @param heightHint
   *          The initial height of the composite.
   */
  public void createContents(final String message, final int heightHint) {
    GridLayout layout = new GridLayout();
    layout.marginWidth = 0;
    setLayout(layout);
    setLayoutData(new GridData(GridData.FILL_BOTH));

    // widgets
    final Label label = new Label(this, SWT.WRAP);
    label.setText(message);

    label.setFont(getFont());

    // container name entry field
    if (_allowNewContainerName) {
      _containerNameField = new Text(this, SWT.SINGLE | SWT.BORDER);
      _containerNameField.setData(_WIDGET_NAME, WIDGET_CONTAINER_NAME);
      _containerNameField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      if (_listener != null) {
        _containerNameField.addListener(SWT.Modify, _listener);
      }
      _containerNameField.setFont(getFont());
    } else {
      // In select-only mode, an empty label fills the row the name field would take, so the tree
      // sits in the same place in both modes.
      new Label(this, SWT.NONE);
    }

    // viewer
    createTreeViewer(heightHint);
    Dialog.applyDialogFont(this);
  }

  /**
   * Creates the container specification widgets.
   * 
   * @param heightHint
   *          The initial height of the composite.
   */
  protected void createTreeViewer(final int heightHint) {
    // layout the tree viewer below the text field
    final DrillDownComposite drillDown = new DrillDownComposite(this, SWT.BORDER);
    final GridData spec = new GridData(GridData.FILL_BOTH);
    // The pane asks for 320 pixels of width and the given height. GridData.FILL_BOTH lets it grow
    // beyond that.
    spec.widthHint = SIZING_SELECTION_PANE_WIDTH;
    spec.heightHint = heightHint;
    drillDown.setLayoutData(spec);

    // create the tree viewer to display the project and folder resources
    _treeViewer = new TreeViewer(drillDown, SWT.NONE);
    // The drill-down composite needs its child tree to drive its navigation buttons.
    drillDown.setChildTree(_treeViewer);

    _treeViewer.setContentProvider(_containerContentProvider);
    _treeViewer.setLabelProvider(WorkbenchLabelProvider
        .getDecoratingWorkbenchLabelProvider());
    // The default ViewerSorter orders entries by their label text.
    _treeViewer.setSorter(new ViewerSorter());

    // listen for selections on the viewer
    _treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
      @Override
	public void selectionChanged(final SelectionChangedEvent event) {
      final IStructuredSelection selection = (IStructuredSelection) event
          .getSelection();
      // An empty selection passes null, which clears the name field.
      containerSelectionChanged((IContainer) selection.getFirstElement()); // allow null
    }
    });

    // listen for doubleclick selections
    _treeViewer.addDoubleClickListener(new IDoubleClickListener() {
      @Override
	public void doubleClick(final DoubleClickEvent event) {
      final ISelection selection = event.getSelection();
      if (selection instanceof IStructuredSelection) {
        final Object item = ((IStructuredSelection) selection)
            .getFirstElement();
        // A double-click opens or closes one level only.
        if (_treeViewer.getExpandedState(item)) {
          _treeViewer.collapseToLevel(item, 1);
        } else {
          _treeViewer.expandToLevel(item, 1);
        }
      }
    }
    });

    // Give the viewer a non-null input
    _treeViewer.setInput(ResourcesPlugin.getWorkspace());

    _treeViewer.getTree().setData(_WIDGET_NAME, WIDGET_CONTAINER_TREE);
  }

  /**
   * Returns resource group's container full path, or <code>null</code> if the
   * user has not yet specified one.
   * 
   * @return container full path, or <code>null</code> if the user has not yet
   *         specified one.
   */
  public IPath getContainerFullPath() {
    // In new-name mode the typed text is returned as an absolute path, for example "proj/src"
    // becomes "/proj/src", and empty text gives null. The path is not checked for existence.
    if (_allowNewContainerName) {
      final String pathName = _containerNameField.getText();
      if ((pathName == null) || (pathName.length() < 1)) {
        return null;
      }
      // The user may not have made this absolute so do it for them
      return (new Path(pathName)).makeAbsolute();
    }

    if (_selectedContainer == null) {
      return null;
    }
    return _selectedContainer.getFullPath();
  }

  /**
   * Sets the focus on the group. Gives focus to the container name field, or to
   * the container viewer, if there is no container name field.
   */
  public void setInitialFocus() {
    if (_allowNewContainerName) {
      _containerNameField.setFocus();
    } else {
      _treeViewer.getTree().setFocus();
    }
  }

  /**
   * Sets the selection in the viewer. Expands to the container's parent
   * container, and sets the current selection in the viewer. Should only be
   * called after the viewer has been created.
   * 
   * @param container
   *          the container to show and select.
   */
  public void setSelectedContainer(final IContainer container) {
    // The container must not be null, and the tree viewer must already exist.
    _selectedContainer = container;
    // expand to and select the specified container
    final List<IContainer> itemsToExpand = new ArrayList<IContainer>();
    // Ancestors are collected root first, so /p/a/b expands the workspace root, then p, then a.
    // The loop ends at the workspace root, whose parent is null.
    IContainer parent = container.getParent();
    while (parent != null) {
      itemsToExpand.add(0, parent);
      parent = parent.getParent();
    }
    _treeViewer.setExpandedElements(itemsToExpand.toArray());
    _treeViewer.setSelection(new StructuredSelection(container), true);
  }
}
