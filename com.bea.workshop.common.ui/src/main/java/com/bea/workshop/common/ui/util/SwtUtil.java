package com.bea.workshop.common.ui.util;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;

/**
 * Shorthands for grid layouts and their layout data; each setter returns the GridData it was
 * given, so calls can be nested.
 */
public class SwtUtil {

    public static GridData gd() {
        return new GridData();
    }

    /**
     * Fills and grabs space both ways.
     */
    public static GridData gdfill() {
        return new GridData(GridData.FILL_BOTH);
    }

    /**
     * Fills and grabs space horizontally.
     */
    public static GridData gdhfill() {
        return new GridData(GridData.FILL_HORIZONTAL);
    }

    public static GridData gdwhint(GridData gd, int widthHint) {
        gd.widthHint = widthHint;
        return gd;
    }

    public static GridData gdhhint(GridData gd, int heightHint) {
        gd.heightHint = heightHint;
        return gd;
    }

    public static GridData valign(GridData gd, int verticalAlignment) {
        gd.verticalAlignment = verticalAlignment;
        return gd;
    }

    public static GridData hspan(GridData gd, int horizontalSpan) {
        gd.horizontalSpan = horizontalSpan;
        return gd;
    }

    public static GridData vspan(GridData gd, int verticalSpan) {
        gd.verticalSpan = verticalSpan;
        return gd;
    }

    public static GridLayout glayout(int columns, int marginWidth, int marginHeight) {
        GridLayout layout = new GridLayout(columns, false);
        layout.marginWidth = marginWidth;
        layout.marginHeight = marginHeight;
        return layout;
    }
}
