package com.bea.workshop.common.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * An enhanced hyperlink. Changes foreground color on enablement or disablement.
 */
public class EnhancedHyperlink extends Hyperlink {

    /**
     * Constructor.
     * 
     * @param parent
     * @param style
     * @see org.eclipse.ui.forms.widgets.Hyperlink#Hyperlink(org.eclipse.swt.widgets.Composite,
     *      int)
     */
    public EnhancedHyperlink(final Composite parent, final int style) {
        super(parent, style);

        // The link starts underlined and dark blue to match the enabled colour used in setEnabled.
        setUnderlined(true);
        setForeground(this.getDisplay().getSystemColor(SWT.COLOR_DARK_BLUE));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        final int color = enabled ? SWT.COLOR_DARK_BLUE : SWT.COLOR_DARK_GRAY;
        // These are system colours, so they are shared and must not be disposed here.
        setForeground(getDisplay().getSystemColor(color));
    }
}
