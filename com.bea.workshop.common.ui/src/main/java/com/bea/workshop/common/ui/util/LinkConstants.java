package com.bea.workshop.common.ui.util;

import com.bea.workshop.common.ui.systemresources.ColorKey;
import com.bea.workshop.common.ui.systemresources.CursorKey;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;

/**
 * Shared cursors and colors for hyperlink based viewers and wizard pages.
 */
public interface LinkConstants {

    /**
     * These constants are created on first access of the interface, which requires the workbench
     * display.
     */
    static final Cursor ARROW_CURSOR = new CursorKey(SWT.CURSOR_ARROW).getCursor();
    static final Cursor HAND_CURSOR = new CursorKey(SWT.CURSOR_HAND).getCursor();

    // visited link color dark gold
    static final Color VISISTED_LINK_COLOR = new ColorKey(119, 112, 0).getColor();

    // unvisited link color blue
    static final Color UN_VISISTED_LINK_COLOR = new ColorKey(0, 85, 171).getColor();

}
