package com.bea.workshop.common.ui.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;

/**
 * A convenience widget that combines a directory browser button and a text box,
 * and a Java-friendly File-based API for interaction with the text box.
 */
public final class DirectoryBrowserTextField extends AbstractFileBrowserTextField {

    /**
     * Starts empty so that the dialog never receives a null message.
     */
    private String message = ""; //$NON-NLS-1$
    
    public DirectoryBrowserTextField(Composite parent, int style) {
        super(parent, style);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    protected void browseButtonPressed() {
        DirectoryDialog dialog = new DirectoryDialog(getShell());
        dialog.setMessage(message);
        String path = dialog.open();
        // A null path means the dialog was cancelled, so the text stays unchanged. Setting text
        // fires modify listeners and updates any bound model.
        if (path != null) {
            text.setText(path);
        }
    }
}
