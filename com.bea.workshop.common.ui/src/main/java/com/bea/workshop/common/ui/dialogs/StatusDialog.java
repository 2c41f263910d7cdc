package com.bea.workshop.common.ui.dialogs;

import java.util.Objects;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * An abstract dialog base class that manages and displays status.
 */
public abstract class StatusDialog extends Dialog
{

    // =========================================================================
    // Constructors & initialization
    // =========================================================================

    public StatusDialog(String title)
    {
        // The parent shell comes from the active workbench window, so the dialog has to be built
        // on the UI thread while a workbench window is active.
        super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
        // resizable and application modal
        setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.RESIZE | SWT.APPLICATION_MODAL);
        _title = title;
    }

    protected void configureShell(Shell shell)
    {
        super.configureShell(shell);
        if (_title != null)
            shell.setText(_title);
    }

    public int open()
    {
        // The shell, the status label and the buttons are created first, so validate can call
        // setStatus. A dialog already created by the caller is not created again.
        if (getShell() == null)
            create();
        validate();
        return super.open();
    }

    /**
     * Should be overriden to perform any initial validation which may change
     * the status.
     * 
     * @see #setStatus
     */
    protected abstract void validate();

    /**
     * Overridden to add the status image and text in front of the buttons.
     * 
     * @param parent - the button bar's parent
     */
    protected Control createButtonBar(Composite parent)
    {
        // Three-column row: status image, status text, then the standard button bar nested as the
        // third cell.
        _buttonBar = new Composite(parent, SWT.NONE);

        // outer Composite to provide grid layout
        GridLayout layout = new GridLayout(3, false);
        // No vertical margin, so the row is no taller than its tallest cell. The horizontal margin
        // uses the standard dialog margin.
        layout.marginHeight = 0;
        layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
        _buttonBar.setLayout(layout);
        _buttonBar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER));

        // add image
        _statusMessageImage = new Label(_buttonBar, SWT.NONE);
        // wrong, but sufficient
        _statusMessageImage.setSize(30, 30);
        GridData imageData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        imageData.minimumWidth = 150;
        _statusMessageImage.setLayoutData(imageData);

        // add text
        _statusMessageText = new Label(_buttonBar, SWT.WRAP);
        // The text cell takes the spare width, which gives the SWT.WRAP label a width to wrap at.
        _statusMessageText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        applyDialogFont(_statusMessageText);

        // add the dialog's buttons after the status controls
        super.createButtonBar(_buttonBar);
        return _buttonBar;
    }

    // =========================================================================
    // Public methods
    // =========================================================================

    public IStatus getStatus()
    {
        return _status;
    }

    /**
     * Set the status of this dialog. It updates every control impacted by the
     * status.
     * 
     * @param status -
     *            new status
     */
    public void setStatus(IStatus status)
    {
        _status = status;

        // Set image
        Image newImage = getImage(status);
        // Objects.equals compares null-safely, so clearing to or from no image counts as a change
        // only when it really differs.
        boolean hasNewImage = !Objects.equals(newImage, _statusMessageImage.getImage());

        // Set text
        String newMessage = status != null ? status.getMessage() : "";
        // A null status shows empty text.
        boolean hasNewMessage = !Objects.equals(newMessage, _statusMessageText.getText());

        // Do batch updates
        if (hasNewImage)
        {
            _statusMessageImage.setImage(newImage);
        }
        if (hasNewMessage)
        {
            _statusMessageText.setText(newMessage);
        }

        // A changed or wrapped message can alter the row height, so the parent is laid out first
        // and then the bar itself.
        if (hasNewMessage || hasNewImage)
        {
            // May need to add enough height
            _buttonBar.getParent().layout();
            _buttonBar.layout();
        }

        // ok is index 0
        Button okButton = getButton(IDialogConstants.OK_ID);
        // getButton returns null until the button bar exists, so setStatus works only after
        // createButtonBar has run.
        assert okButton != null : "null okButton";
        // OK is enabled only while there is no status at all. Any status, even INFO, disables it.
        okButton.setEnabled(status == null);
    }

    public static IStatus makeStatus(IStatus oldStatus, String message)
    {
        // oldStatus must not be null. Only its severity is kept and the message is replaced.
        return makeStatus(oldStatus.getSeverity(), message);
    }

    public static IStatus makeInfoStatus(String message)
    {
        return makeStatus(IStatus.INFO, message);
    }

    public static IStatus makeWarningStatus(String message)
    {
        return makeStatus(IStatus.WARNING, message);
    }

    public static IStatus makeErrorStatus(String message)
    {
        return makeStatus(IStatus.ERROR, message);
    }

    public static IStatus makeStatus(int severity, String message)
    {
        assert message != null : "null status message";

        // Code 0 and no exception. The plugin id is fixed for every status made here.
        return new Status(severity, "com.bea.workshop.common.ui", 0, message, null);
    }

    // =========================================================================
    // Private methods
    // =========================================================================

    private static Image getImage(IStatus status)
    {
        String imageName = null;
        if (status != null)
        {
            // Error is checked before warning, so the more severe image wins. INFO and OK give no
            // image, which clears the label.
            if (status.matches(IStatus.ERROR))
            {
                imageName = ISharedImages.IMG_OBJS_ERROR_TSK;
            }
            else if (status.matches(IStatus.WARNING))
            {
                imageName = ISharedImages.IMG_OBJS_WARN_TSK;
            }
        }

        return (imageName == null) ? null : getWorkbenchImage(imageName);
    }

    private static Image getWorkbenchImage(String imageName)
    {
        // Shared workbench images belong to the workbench and are not disposed here.
        return PlatformUI.getWorkbench().getSharedImages().getImage(imageName);
    }

    // =========================================================================
    // Attributes
    // =========================================================================

    private String _title;

    private IStatus _status;

    private Label _statusMessageImage;

    private Label _statusMessageText;

    private Composite _buttonBar;

}
