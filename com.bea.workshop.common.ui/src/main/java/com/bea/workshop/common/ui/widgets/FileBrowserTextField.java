package com.bea.workshop.common.ui.widgets;

import java.io.File;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;

/**
 * A convenience widget that combines a file browser button and a text box,
 * and a Java-friendly File-based API for interaction with the text box.
 */
public final class FileBrowserTextField extends AbstractFileBrowserTextField {
    
    private String[] filterExtensions;
    private String[] filterNames;
    
    public FileBrowserTextField(Composite parent, int style) {
        super(parent, style);
    }
    
    public void setFilterExtensions(String[] filterExtensions) {
        this.filterExtensions = filterExtensions;
    }
    
    public void setFilterNames(String[] filterNames) {
        this.filterNames = filterNames;
    }
    
    @Override
    protected void browseButtonPressed() {
        FileDialog dialog = new FileDialog(getShell());
        // Passed through unchanged, including null when no filters were set.
        dialog.setFilterExtensions(filterExtensions);
        dialog.setFilterNames(filterNames);
        
        File f = getFile();
        // Opens the dialog on the current file's folder with its name preselected. getParent() is
        // null for a bare file name.
        if (f != null) {
            dialog.setFilterPath(f.getParent());
            dialog.setFileName(f.getName());
        }
        
        String path = dialog.open();
        if (path != null) {
            text.setText(path);
        }
    }
}
