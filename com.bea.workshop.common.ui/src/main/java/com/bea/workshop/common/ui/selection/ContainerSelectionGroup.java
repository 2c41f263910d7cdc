package com.bea.workshop.common.ui.selection;

import com.bea.workshop.common.util.ResourceLoader;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.part.DrillDownComposite;

/**
 * A reusable group of container selection which can be used on the New wizards which create projects
 * and folders.
 */
@SuppressWarnings("restriction")
public class ContainerSelectionGroup extends Composite {

    private final static ResourceLoader _resourceLoader = new ResourceLoader(ContainerSelectionGroup.class);

    private ITreeContentProvider _containerModel;

    private Text _containerNameField;

    /**
     * Holds the last text typed or set, so getSelectedContainerPath can still answer after the
     * text field has been disposed.
     */
    private String _lastKnownPathText;

    private DrillDownComposite _drillDown;

    private TreeViewer _treeViewer;

    private IContainerSelectionListener _selectionListener;

    /**
     * Create a new instance of the receiver.
     * 
     * @param parent the parent composite
     * @param containerModel a content provider which should be for the model being viewed
     * @param selectionListener notified when the selected container changes
     * @param style the style of this composite
     */
    public ContainerSelectionGroup(Composite parent, ITreeContentProvider containerModel, IContainerSelectionListener selectionListener, int style) {
        super(parent, style);

        _containerModel = containerModel;
        _selectionListener = selectionListener;

        // Layout for this composite
        FillLayout fillLayout = new FillLayout();
        fillLayout.type = SWT.HORIZONTAL | SWT.VERTICAL;
        this.setLayout(fillLayout);

        // Create the default folder panel.
        Composite mainPanel = new Composite(this, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        mainPanel.setLayout(layout);

        Label label = new Label(mainPanel, SWT.WRAP);
        label.setText(_resourceLoader.resource("label.selectFolder")); //$NON-NLS-1$

        _containerNameField = new Text(mainPanel, SWT.DROP_DOWN | SWT.BORDER);
        _containerNameField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // SWT also fires this listener for setText calls, so a tree selection can reach the
        // selection listener both from here and from containerSelectionChanged.
        _containerNameField.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                String containerText = _containerNameField.getText();
                _lastKnownPathText = containerText;
                // The path is built from the raw text and may be relative or empty; only
                // getSelectedContainerPath makes it absolute.
                IPath containerPath = new Path(containerText);
                _selectionListener.containerSelected(containerPath);
            }
        });

        _drillDown = new DrillDownComposite(mainPanel, SWT.BORDER);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        _drillDown.setLayoutData(gd);

        _treeViewer = new TreeViewer(_drillDown, SWT.NONE);
        _drillDown.setChildTree(_treeViewer);
        _treeViewer.setContentProvider(_containerModel);
        _treeViewer.setLabelProvider(WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider());
        _treeViewer.setSorter(new ViewerSorter());
        _treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                // The cast assumes the content provider yields only IContainer elements. An empty
                // selection gives a null first element, which clears the field.
                IStructuredSelection selection = (IStructuredSelection)event.getSelection();
                IContainer selectedContainer = (IContainer)selection.getFirstElement();
                IPath selectedPath = (selectedContainer == null) ? null : selectedContainer.getFullPath();
                containerSelectionChanged(selectedPath);
            }

        });

        // Double-click opens or closes one level of the item instead of drilling down into it.
        _treeViewer.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                ISelection selection = event.getSelection();
                if (selection instanceof IStructuredSelection) {
                    Object item = ((IStructuredSelection)selection).getFirstElement();
                    if (_treeViewer.getExpandedState(item)) {
                        _treeViewer.collapseToLevel(item, 1);
                    } else {
                        _treeViewer.expandToLevel(item, 1);
                    }
                }
            }
        });

        // The workspace is the tree root, so the content provider must accept an IWorkspace as
        // input.
        _treeViewer.setInput(ResourcesPlugin.getWorkspace());
    }

    /**
     * The container selection has changed in the tree view. Update the container name field value
     * and notify all listeners that the selection has changed.
     * 
     * @param containerPath The full path of the selected container, or null if none.
     */
    public void containerSelectionChanged(IPath containerPath) {
        // A null path clears the field to an empty string.
        String containerName = "";//$NON-NLS-1$
        if (containerPath != null) {
            containerName = containerPath.toPortableString();
        }
        _containerNameField.setText(containerName);

        // The listener receives null when nothing is selected.
        _selectionListener.containerSelected(containerPath);
    }

    /**
     * Returns the current selection as an general IPath.
     * 
     * @return an IPath containing the container name
     */
    public IPath getSelectedContainerPath() {
        String pathText = _lastKnownPathText;
        // Once the field is disposed, the last known text is used instead.
        if (!_containerNameField.isDisposed()) {
            pathText = _containerNameField.getText();
        }
        // For example, "Proj/src/" becomes "/Proj/src".
        IPath returnPath = new Path(pathText);
        returnPath = returnPath.makeAbsolute(); 
        return returnPath.removeTrailingSeparator();
    }

    @SuppressWarnings("synthetic-access")
    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        _containerNameField.setEnabled(enable);
        _drillDown.setEnabled(enable);
    }

    /**
     * @param elements
     */
    public void setExpandedElements(Object[] elements) {
        // A null array is ignored, and only the first element is scrolled into view.
        if (elements != null) {
            _treeViewer.setExpandedElements(elements);
            if (elements.length > 0) {
                _treeViewer.reveal(elements[0]);
            }
        }
    }

    /**
     * Set the focus on the receiver.
     * 
     * @return boolean.
     */
    public boolean setFocus() {
        // Focus always goes to the text field, not the tree, and true is returned either way.
        _containerNameField.setFocus();
        return true;
    }

    /**
     * Set the current selected container
     * 
     * @param container
     */
    public void setSelectedContainer(IContainer container) {
        // The container must not be null. This is only checked when assertions are enabled.
        assert(container != null);
        // setText fires the modify listener, which notifies the selection listener before the tree
        // selection is set.
        _containerNameField.setText(container.getFullPath().toPortableString());
        _lastKnownPathText = container.getFullPath().toPortableString();
        // Passing true reveals the container. The resulting tree selection event rewrites the
        // field with the same path.
        _treeViewer.setSelection(new StructuredSelection(container), true);
    }
}
