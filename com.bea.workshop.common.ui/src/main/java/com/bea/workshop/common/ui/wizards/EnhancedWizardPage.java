package com.bea.workshop.common.ui.wizards;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.WizardPage;

/**
 * Abstract type of wizard page that performs text validation.
 * 
 */
public abstract class EnhancedWizardPage extends WizardPage {

  /**
   * Initializes the wizard page. This task gets executed the first time the
   * page is activated, right before it is made visible. It allows, for example,
   * for initialization that might be time-consuming and so should not be
   * performed until needed.
   */
  private Runnable _initializer = null;

  /**
   * Constructor.
   * 
   * @param pageName
   *          the name of the wizard page.
   */
  protected EnhancedWizardPage(final String pageName) {
    super(pageName);
  }

  /**
   * Sets the task to be executed when this page becomes visible. This task will
   * execute once and then be automatically cleared.
   * 
   * @param initializer
   *          the <code>Runnable</code> for initializing the page. May be
   *          <code>null</code>.
   */
  public void setInitializer(final Runnable initializer) {
    // Replaces any pending initializer, and null cancels it.
    _initializer = initializer;
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.dialogs.DialogPage#setVisible(boolean)
   */
  @Override
  public void setVisible(final boolean visible) {
    // The page is made visible first, then the initializer runs.
    super.setVisible(visible);
    if (visible && (_initializer != null)) {
      _initializer.run();
      // The initializer is cleared only after a normal run. If it throws, it stays set and runs
      // again the next time the page is shown.
      _initializer = null;
    }
  }

  /**
   * Updates the message and the enablement of the finish button.
   * 
   * @see DialogPage#setMessage(String)
   * @see DialogPage#setErrorMessage(String)
   * @see WizardPage#setPageComplete(boolean)
   * @see #validatePage()
   */
  protected void setPageStatus() {
    try {
      validatePage();
    } catch (final ValidationException e) {
      // Messages are set only once the control exists. The page is marked incomplete either way.
      if (getControl() != null) {
        // ERROR types go to the error slot. Every other type is shown as a plain message with its
        // icon.
        if (e.getMessageType() == IMessageProvider.ERROR) {
          setErrorMessage(e.getMessage());
        } else {
          setErrorMessage(null);
          setMessage(e.getMessage(), e.getMessageType());
        }
      }
      setPageComplete(false);
      return;
    }

    // On success, any message or error left by an earlier failed check is cleared.
    setMessage(null);
    setErrorMessage(null);
    setPageComplete(true);
  }

  /**
   * Check what is currently in the dialog boxes. If the value of any field is
   * illegal, a ValidationException is thrown. Subclasses should override this
   * method as appropriate.
   * 
   * @exception ValidationException
   *              if any field is illegal.
   */
  protected abstract void validatePage() throws ValidationException;
}
