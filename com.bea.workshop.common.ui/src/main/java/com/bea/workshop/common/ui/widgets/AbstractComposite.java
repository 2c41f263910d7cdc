/*
 * Base composite that measures the dialog font once, at construction. Subclasses use those metrics
 * to convert dialog units to pixels and to size buttons the way standard dialog buttons are sized.
 */
package com.bea.workshop.common.ui.widgets;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public abstract class AbstractComposite extends Composite {
    
    private final FontMetrics fontMetrics;
    
    public AbstractComposite(Composite parent, int style) {
        super(parent, style);
        
        // A temporary GC reads the dialog font metrics and is disposed right away, since only the
        // metrics are kept.
        GC gc = new GC(this);
        gc.setFont(JFaceResources.getDialogFont());
        this.fontMetrics = gc.getFontMetrics();
        gc.dispose();
    }
    
    protected final void setButtonLayoutData(Button button) {
        GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        
        int widthHint = convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
        Point minSize = button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
        // The hint is the larger of the standard width and the button's preferred width. For
        // example, 75 px standard and 90 px needed gives 90, so a long label is never cut off.
        gridData.widthHint = Math.max(widthHint, minSize.x);
        
        button.setLayoutData(gridData);
    }
    
    /**
     * Convert horizontal dialog units to pixels.
     *
     * @return int
     */
    protected final int convertHorizontalDLUsToPixels(int dlus) {
    	return Dialog.convertHorizontalDLUsToPixels(fontMetrics, dlus);
    }
    
}
