/*
 * Cache key for an SWT Font described by a FontData: keys with equal FontData share one cached
 * Font, which getNewResource creates on the workbench display when it is missing or disposed.
 */
package com.bea.workshop.common.ui.systemresources;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;

public final class FontKey extends ResourceKey<Font> {

    private FontData _fontData;

    public FontKey(final FontData fontData) {
        _fontData = fontData;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof FontKey)) {
            return false;
        }
        final FontKey fk = (FontKey) o;
        return _fontData.equals(fk._fontData);
    }

    @Override
    public int hashCode() {
        // Hashes the same FontData that equals compares, so equal keys land in the same cache
        // slot.
        return _fontData.hashCode();
    }

    public Font getFont() {
        return getResource(this);
    }

    @Override
    protected Font getNewResource() {
        return new Font(getDisplay(), _fontData);
    }
}
