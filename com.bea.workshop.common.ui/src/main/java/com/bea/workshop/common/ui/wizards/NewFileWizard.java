package com.bea.workshop.common.ui.wizards;

import com.bea.workshop.common.util.logging.LoggingService;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;

/**
 * Abstract type of wizard that contains a single page for creating a new file.
 * 
 */
public abstract class NewFileWizard extends Wizard implements INewWizard,
    IExecutableExtension {

  /**
   * The page that allows choosing a resource from a list and performing text
   * validation on it.
   */
  private NewFileWizardPage _filePage;

  /**
   * The workbench selection from which this wizard will be initialized.
   */
  private IStructuredSelection _selection;

  /**
   * The file that was created.
   */
  protected IFile _file;

  /**
   * Initial path to be set on the wizard.
   */
  private IPath _initialPath;

  /**
   * Configuration element used to initialize the wizard.
   */
  private IConfigurationElement _configurationElement;

  /**
   * Useful page for finding information from.
   * 
   * @return the page.
   */
  public NewFileWizardPage getFilePage() {
    return _filePage;
  }

  /**
   * Returns the workbench selection from which this wizard will be initialized,
   * or <code>null</code> if there was no selection or it could not be
   * recognized.
   * 
   * @return the structured selection.
   */
  public IStructuredSelection getSelection() {
    return _selection;
  }

  /**
   * Return the file created by the wizard.
   * @return the file created by the wizard.
   */
  public IFile getFile() {
    return _file;
  }

  /**
   * Special case of this method that is expected to be defined by subclasses if
   * needed.
   * 
   * @param aWorkbench
   *          the workbench.
   * @param aSelection
   *          the selection the launched the wizard.
   */
  public void init(final IWorkbench aWorkbench,
      final IStructuredSelection aSelection) {
    // The selection may be null. It is handed to the file page when that page is created.
    this._selection = aSelection;
  }

  /**
   * Adds the pages to wizard.
   */
  @Override
  public void addPages() {
    // setInitialContainerFullPath can be called before or after this method, because both places
    // apply the path.
    _filePage = createFilePage();
    if (_initialPath != null) {
      _filePage.setContainerFullPath(_initialPath);
    }
    addPage(_filePage);
  }

  /**
   * Performs finish processing.
   * 
   * @see org.eclipse.jface.wizard.Wizard#performFinish()
   */
  @Override
  public boolean performFinish() {
    _file = _filePage.createNewFile();
    if (_file == null) {
      // Returning false keeps the wizard open after file creation fails.
      return false;
    }

    // Open the editor on the new resource.
    openEditor(getShell(), _file);

    // Switch to the perspective configured for this wizard.
    updatePerspective();

    return true;
  }

  /**
   * Opens a standard (default) editor for the provided file.
   * 
   * @param shell
   *          the shell to use when asynch'ly executing.
   * @param files
   *          the file to be opened.
   */
  protected static void openEditor(final Shell shell, final IFile... files) {
    assert files != null;
    // With no shell or display, no editor is opened and nothing is reported.
    if ((shell != null) && (shell.getDisplay() != null)) {
      shell.getDisplay().asyncExec(new Runnable() {

        @Override
		public void run() {
          // The try surrounds the loop, so the first PartInitException stops the remaining files
          // from opening.
          try {
            IWorkbenchPage page = PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow().getActivePage();
            for (IFile file : files)
              IDE.openEditor(page, file, true);
          } catch (PartInitException e) {
            LoggingService.logException(
                "com.bea.workshop.common.ui", e);
          }
        }
      });
    }
  }

  /**
   * Creates the wizard page for this wizard. This may be subclassed if needed,
   * but subclasses should always call the super method.
   * 
   * @return the wizard page.
   */
  protected NewFileWizardPage createFilePage() {
    // By default the page accepts any file and suggests no name.
    return new NewFileWizardPage("FilePage", getSelection()) {

      @Override
      protected boolean validateFile(final IFile file) {
        return true;
      }

      @Override
	protected String getDefaultFileName() {
        return ""; //$NON-NLS-1$
      }
    };
  }

  /**
   * Sets the initial path to be set on the wizard.
   * 
   * @param aPath
   *          the path to use.
   */
  public void setInitialContainerFullPath(final IPath aPath) {
    _initialPath = aPath;
    if (_filePage != null) {
      _filePage.setContainerFullPath(aPath);
    }
  }

  /**
   * @see org.eclipse.core.runtime.IExecutableExtension#setInitializationData(org.eclipse.core.runtime.IConfigurationElement,
  java.lang.String, java.lang.Object)
   */
  @Override
public void setInitializationData(final IConfigurationElement config,
      final String propertyName, final Object data) throws CoreException {
    // Only the configuration element is kept. The property name and data are ignored.
    _configurationElement = config;
  }

  /**
   * Updates the perspective for this wizard. Uses the information from the
   * derived class to figure out what perspective to switch to.
   */
  protected void updatePerspective() {
    // With no configuration element, the perspective stays unchanged.
    if (_configurationElement != null) {
      BasicNewProjectResourceWizard.updatePerspective(_configurationElement);
    }
  }
}
