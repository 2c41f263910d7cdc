/*
 * Process-wide cache of SWT resources, looked up by subclass keys whose equals and hashCode decide
 * which requests share one resource; getResource creates through the key's getNewResource and
 * keeps the result until the display goes away.
 */
package com.bea.workshop.common.ui.systemresources;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public abstract class ResourceKey<T extends Resource> {

    private static Map<ResourceKey<? extends Resource>, Resource> _resources = new HashMap<ResourceKey<? extends Resource>, Resource>();

    static {
        // Runs once when the class loads, so a workbench must exist by then; when its display is
        // disposed every cached resource still alive is disposed, and errors are ignored so the
        // rest are still released.
        getDisplay().disposeExec(new Runnable() {
            
            public void run() {
                for (final Resource r : _resources.values()) {
                    if (r != null && !r.isDisposed()) {
                        try {
                            r.dispose();
                        } catch (final Throwable t) {
                        }
                    }
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    protected T getResource(final ResourceKey<T> key) {
        assert (key != null);
        // The cache is static, so it is locked itself rather than this key.
        synchronized (_resources) {
            T resource = (T) _resources.get(key);
            // A disposed entry is replaced, so callers get a usable resource even if someone
            // disposed a shared one.
            if (resource == null || (resource.isDisposed())) {
                resource = key.getNewResource();
                _resources.put(key, resource);
            }
            return resource;
        }
    }

    protected abstract T getNewResource();
    
    protected static Display getDisplay() {
        return PlatformUI.getWorkbench().getDisplay();
    }

}
