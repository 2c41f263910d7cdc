package com.bea.workshop.common.ui.util;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Font;

/**
 * Common font access utilities.
 */
public class FontUtil {

    /**
     * Bold variant of the dialog font.
     */
    public static Font getBold() {
        // These fonts belong to the JFace font registry, and callers must not dispose them.
        return JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT);
    }

    /**
     * Italic variant of the dialog font.
     */
    public static Font getItalic() {
        return JFaceResources.getFontRegistry().getItalic(JFaceResources.DIALOG_FONT);
    }

    /**
     * @see JFaceResources#getBannerFont()
     */
    public static Font getBanner() {
        return JFaceResources.getBannerFont();
    }
}
