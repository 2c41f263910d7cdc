package com.bea.workshop.common.ui.wizards;

import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Abstract type of wizard page for creating a new file.
 * 
 */
public abstract class NewFileWizardPage extends WizardNewFileCreationPage {
  /**
   * Constructor.
   * 
   * @param pageName
   *          the name of the wizard page.
   * @param selection
   *          the resource model against which this wizard is running
   */
  protected NewFileWizardPage(final String pageName,
      final IStructuredSelection selection) {
    this(pageName, selection, null);
  }

  /**
   * Constructor.
   * 
   * @param pageName
   *          the name of the wizard page.
   * @param selection
   *          the resource model against which this wizard is running.
   * @param helpContextID
   *          the ID for help.
   */
  protected NewFileWizardPage(final String pageName,
      final IStructuredSelection selection, final String helpContextID) {
    super(pageName, selection, helpContextID);
    // This runs during construction, before subclass fields are set, so getDefaultFileName
    // overrides must not depend on instance state.
    setFileName(getDefaultFileName());
  }

  // Methods ask clients to override.

  /**
   * Performs the validation for the file selected on the page. Return
   * <code>true</code> iff the file is ok to do work against.
   *  
   * @param file
   *          the file selected by the user.
   * @return <code>true</code> iff it the file is valid for the wizard.
   */
  protected abstract boolean validateFile(final IFile file);

  /**
   * Indicates to use the name suggested by getDefaultFileName. Default is the
   * empty string for no suggestion.
   * 
   * @return ""
   */
  protected String getDefaultFileName() {
    return ""; //$NON-NLS-1$
  }

  /**
   * Indicates to default file extension to use. Default is "java" for a Java
   * source file.
   * 
   * @return "java"
   */
  protected String getDefaultFileExtension() {
    return "java"; //$NON-NLS-1$
  }

  // Methods with canned implementations.

  /**
   * Ensures file name has the proper file extension.
   */
  @Override
  public String getFileName() {
    String result = super.getFileName();
    // Adds the default extension only when the name has no dot at all. "Foo" becomes "Foo.java",
    // "Foo.txt" stays as it is, and an empty name becomes ".java".
    if (result.indexOf('.') < 0) {
      result += '.' + getDefaultFileExtension();
    }
    return result;
  }

  /**
   * Returns the file associated with the wizard.
   * 
   * @return the file associated with the wizard.
   */
  public IFile getFile() {
    final IPath containerFilePath = getContainerFullPath();
    // Null when no container has been entered yet.
    if (containerFilePath == null) {
      return null;
    }
    // Example: "/proj/src" and "Foo" give "/proj/src/Foo.java", after getFileName adds the
    // extension.
    final IPath filePath = containerFilePath.append(getFileName());
    final IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(
        filePath);
    return file;
  }

  /**
   * Gets the contents for the new source file. Subclasses override this.
   * 
   * @return <code>null</code>
   */
  protected InputStream getInitialContents(final IFile file) {
    return null;
  }

  /**
   * Subclasses override the other getInitialContents.
   */
  @Override
  protected InputStream getInitialContents() {
    // Passes the file for the current container and name, which is null when no container is set.
    return getInitialContents(getFile());
  }

  /**
   * Returns true if the current container and name represents an acceptable
   * file name. Performs the common checks and then delegates the rest to
   * {@link #validateFile(IFile)}.
   * 
   * @see WizardNewFileCreationPage#validatePage()
   * @see #validateFile(IFile)
   */
  @Override
  protected boolean validatePage() {
    // The common checks run first. The file is looked up only after they pass.
    if (!super.validatePage()) {
      return false;
    }

    // Get the file for the current container and name.
    final IFile file = getFile();

    // Check the full path is valid
    if (!_resourceGroup.validateFullResourcePath(file.getFullPath())
        && !super.validatePage()) { // the reason why.
      return false;
    }

    // Let the subclass validate.
    if (!validateFile(file)) {
      return false;
    }

    // Everything is fine.
    this.setMessage(null);
    this.setErrorMessage(null);
    return true;
  }

  /**
   * Returns true iff the file has no extension or the default extension.
   * 
   * @param file
   *          the file to check.
   * @return true iff the file has no extension or the default extension.
   */
  protected boolean hasValidExtension(final IFile file) {
    final String fileExtension = file.getFileExtension();
    // getFileExtension gives null when the name has no dot, so "Foo" counts as valid.
    if (fileExtension == null) {
      return true;
    }

    // The comparison is case-sensitive, so "Foo.JAVA" does not match "java".
    return fileExtension.equals(getDefaultFileExtension());
  }
}
