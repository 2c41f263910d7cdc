package com.bea.workshop.common.ui.wizards;

import com.bea.workshop.common.ui.dialogs.DialogService;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.ContainerGenerator;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;

/**
 * Abstract type of wizard page for creating a new file in a workspace container. The container
 * and the file name may be set before the control exists; they are applied when it is made.
 * 
 */
public abstract class WizardNewFileCreationPage extends WizardPage {

  /**
   * The container tree and the file-name field; <code>null</code> until the control is made.
   */
  protected ResourceGroup _resourceGroup;

  private final IStructuredSelection _selection;

  private final String _helpContextID;

  private IPath _containerFullPath;

  private String _fileName = ""; //$NON-NLS-1$

  /**
   * Constructor.
   * 
   * @param pageName
   *          the name of the wizard page.
   * @param selection
   *          the selection whose first resource gives the initial container.
   * @param helpContextID
   *          the ID for help, or <code>null</code>.
   */
  protected WizardNewFileCreationPage(final String pageName,
      final IStructuredSelection selection, final String helpContextID) {
    super(pageName);
    _selection = selection;
    _helpContextID = helpContextID;
  }

  @Override
  public void createControl(final Composite parent) {
    _resourceGroup = new ResourceGroup(parent);
    if ((_containerFullPath == null) && (_selection != null)) {
      // A selected file gives its parent folder.
      final IResource resource = Adapters.adapt(_selection.getFirstElement(), IResource.class);
      if (resource != null) {
        _containerFullPath = ((resource instanceof IContainer) ? resource
            : resource.getParent()).getFullPath();
      }
    }
    if (_containerFullPath != null) {
      setContainerFullPath(_containerFullPath);
    }
    setFileName(_fileName);
    if (_helpContextID != null) {
      PlatformUI.getWorkbench().getHelpSystem().setHelp(_resourceGroup, _helpContextID);
    }
    setControl(_resourceGroup);
    _resourceGroup.handleEvent(null);
  }

  public void setContainerFullPath(final IPath path) {
    _containerFullPath = path;
    if (_resourceGroup != null) {
      // Only an existing container can be selected in the tree.
      final IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
      if (resource instanceof IContainer) {
        _resourceGroup._containerGroup.setSelectedContainer((IContainer) resource);
      }
    }
  }

  public IPath getContainerFullPath() {
    return (_resourceGroup == null) ? _containerFullPath
        : _resourceGroup._containerGroup.getContainerFullPath();
  }

  public void setFileName(final String fileName) {
    _fileName = fileName;
    if (_resourceGroup != null) {
      _resourceGroup._fileNameField.setText(fileName);
    }
  }

  public String getFileName() {
    return (_resourceGroup == null) ? _fileName : _resourceGroup._fileNameField.getText();
  }

  /**
   * The contents of the new file; <code>null</code> gives an empty file.
   * 
   * @return <code>null</code>
   */
  protected InputStream getInitialContents() {
    return null;
  }

  /**
   * Shows the problem found by the resource group as the page's error message.
   * 
   * @return <code>true</code> if the container and the name are valid.
   */
  protected boolean validatePage() {
    setErrorMessage(_resourceGroup._problem);
    return _resourceGroup._problem == null;
  }

  /**
   * Creates the missing folders and the file, with its initial contents, in a workspace operation
   * run in the wizard's container.
   * 
   * @return the new file, or <code>null</code> after the failure was shown or the user cancelled.
   */
  public IFile createNewFile() {
    final IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(
        getContainerFullPath().append(getFileName()));
    final InputStream contents = getInitialContents();
    final WorkspaceModifyOperation operation = new WorkspaceModifyOperation() {
      @Override
      protected void execute(final IProgressMonitor monitor) throws CoreException {
        new ContainerGenerator(file.getParent().getFullPath()).generateContainer(monitor);
        file.create((contents != null) ? contents : new ByteArrayInputStream(new byte[0]),
            false, monitor);
      }
    };
    try {
      getContainer().run(true, true, operation);
      return file;
    } catch (final InvocationTargetException e) {
      DialogService.showErrorDialog(e);
    } catch (final InterruptedException e) {
      // Cancelled by the user.
    }
    return null;
  }

  /**
   * The container selection group, new container names allowed, over a
   * <code>ContainerContentProvider</code>, and the file-name field. Every change of either
   * revalidates the page.
   */
  protected class ResourceGroup extends Composite implements Listener {

    private final ContainerSelectionGroup _containerGroup;

    private final Text _fileNameField;

    /**
     * Why the container and name are not valid; <code>null</code> when they are.
     */
    private String _problem;

    ResourceGroup(final Composite parent) {
      super(parent, SWT.NONE);
      setLayout(new GridLayout(2, false));
      _containerGroup = new ContainerSelectionGroup(this, this, true, null,
          new ContainerContentProvider());
      ((GridData) _containerGroup.getLayoutData()).horizontalSpan = 2;
      new Label(this, SWT.NONE).setText(IDEWorkbenchMessages.WizardNewFileCreationPage_fileLabel);
      _fileNameField = new Text(this, SWT.SINGLE | SWT.BORDER);
      _fileNameField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      _fileNameField.addListener(SWT.Modify, this);
    }

    @Override
    public void handleEvent(final Event event) {
      _problem = null;
      final IPath containerPath = _containerGroup.getContainerFullPath();
      final String fileName = _fileNameField.getText();
      if (containerPath == null) {
        _problem = IDEWorkbenchMessages.ResourceGroup_folderEmpty;
      } else if (fileName.length() == 0) {
        _problem = NLS.bind(IDEWorkbenchMessages.ResourceGroup_emptyName,
            IDEWorkbenchMessages.WizardNewFileCreationPage_file);
      } else {
        validateFullResourcePath(containerPath.append(fileName));
      }
      setPageComplete(validatePage());
    }

    /**
     * Returns <code>false</code>, keeping the reason for the page, when the workspace rejects the
     * path or a resource already exists there.
     * 
     * @param resourcePath
     *          the full path of the new resource.
     * @return <code>true</code> if a new resource can be made at the path.
     */
    public boolean validateFullResourcePath(final IPath resourcePath) {
      final IWorkspace workspace = ResourcesPlugin.getWorkspace();
      final IStatus status = workspace.validatePath(resourcePath.toString(), IResource.FILE);
      if (!status.isOK()) {
        _problem = status.getMessage();
        return false;
      }
      if (workspace.getRoot().findMember(resourcePath) != null) {
        _problem = NLS.bind(IDEWorkbenchMessages.ResourceGroup_nameExists, resourcePath);
        return false;
      }
      return true;
    }
  }
}
