package com.bea.workshop.common.ui.selection;

import org.eclipse.core.runtime.IPath;

/**
 * Selection event fired from a <code>ContainerSelectionGroup</code>
 */
public interface IContainerSelectionListener
{
    /**
     * Notification that the selected container has changed.
     */

    public abstract void containerSelected(IPath containerPath);
}
