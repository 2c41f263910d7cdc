/*
 * Cache key for an SWT Color made from three channel values. Equal keys share one Color through
 * the ResourceKey cache, and getNewResource builds a new Color when none is cached or the cached
 * one was disposed.
 */
package com.bea.workshop.common.ui.systemresources;

import org.eclipse.swt.graphics.Color;

public final class ColorKey extends ResourceKey<Color> {

    private final int _hashCode;

    private final int _red;
    private final int _green;
    private final int _blue;

    public ColorKey(final int red, final int green, final int blue) {
        _red = red;
        _green = green;
        _blue = blue;
        // Packs the low eight bits of each channel with a constant bit; for example (0, 85, 171)
        // gives 0x2000000 | 0x5500 | 0xAB0000 = 0x2AB5500, and equals compares only this packed
        // value.
        _hashCode = 0x2000000 | red & 0xff | (green & 0xff) << 8 | (blue & 0xff) << 16;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if( !(o instanceof ColorKey)) {
            return false;
        }
        return _hashCode == o.hashCode();
    }

    @Override
    public int hashCode() {
        return _hashCode;
    }

    public Color getColor() {
        return getResource(this);
    }

    @Override
    protected Color getNewResource() {
        return new Color(getDisplay(), _red, _green, _blue);
    }
}
