/*
 * Wraps an SWT cursor id as a resource key whose equality and hash depend only on that id;
 * getCursor passes the key to the inherited getResource, and getNewResource builds a Cursor for
 * the id on getDisplay().
 */
package com.bea.workshop.common.ui.systemresources;

import org.eclipse.swt.graphics.Cursor;

public final class CursorKey extends ResourceKey<Cursor> {

    /**
     * One of the SWT.CURSOR_* constants; keys with the same id share one cached Cursor.
     */
    private final int _swtCursorId;

    public CursorKey(final int swtCursorId) {
        _swtCursorId = swtCursorId;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof CursorKey && ((CursorKey) o)._swtCursorId == _swtCursorId;
    }

    @Override
    public int hashCode() {
        // Using the id as the hash keeps equal keys in the same bucket.
        return _swtCursorId;
    }

    public Cursor getCursor() {
        return getResource(this);
    }

    @Override
    protected Cursor getNewResource() {
        return new Cursor(getDisplay(), _swtCursorId);
    }
}
