package com.bea.workshop.common.ui.internal;

import com.bea.workshop.common.ui.util.ImageUtil;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The activator of the com.bea.workshop.common.ui bundle.
 */
public class CommonUiPlugin extends AbstractUIPlugin {

    private static CommonUiPlugin _plugin;

    public CommonUiPlugin() {
        _plugin = this;
    }

    public static CommonUiPlugin getDefault() {
        return _plugin;
    }

    /**
     * An image descriptor for the image at the given path inside this bundle.
     */
    public static ImageDescriptor getImageDescriptor(String path) {
        return ImageUtil.getImageFromPlugin(getDefault(), new Path(path));
    }
}
