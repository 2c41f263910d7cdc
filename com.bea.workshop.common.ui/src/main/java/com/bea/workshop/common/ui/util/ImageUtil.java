package com.bea.workshop.common.ui.util;

import com.bea.workshop.common.util.logging.LoggingService;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.resource.ImageDescriptor;
import org.osgi.framework.Bundle;

/**
 * Utility methods for locating and loading icon images.
 */
public class ImageUtil {

    /**
     * Get an image from a plugin directory.
     *  
     * @param attributeName the name of the attribute that this icon is used in
     * @param declaring the element that is declaring this icon.
     * @return ImageDescriptor the icon bundled with the provided element.
     */
    public static ImageDescriptor getImageFromPlugin(String attributeName, IConfigurationElement declaring) {
        ImageDescriptor descriptor = null;
        // A missing attribute yields null.
        String icon = declaring.getAttribute(attributeName);
        if (icon != null) {
            // The icon path is resolved inside the bundle of the plug-in that declared the
            // extension.
            String pluginId = declaring.getDeclaringExtension().getNamespaceIdentifier();
            Bundle bundle = Platform.getBundle(pluginId);
            descriptor = ImageUtil.getImageFromPlugin(bundle, new Path(icon));
        }
        return descriptor;
    }

    /**
     * Get an image from a plugin directory.
     *  
     * @param sourcePlugin the plugin whose bundle contains the image
     * @param imagePath the path of the image within the bundle
     * @return ImageDescriptor the icon bundled with the provided plugin.
     */
    public static ImageDescriptor getImageFromPlugin(Plugin sourcePlugin, IPath imagePath) {
        Bundle bundle = sourcePlugin.getBundle();
        return getImageFromPlugin(bundle, imagePath);
    }
    
    /**
     * Get an image from a plugin directory.
     *  
     * @param sourceBundle the bundle containing the image
     * @param imagePath the path of the image within the bundle
     * @return ImageDescriptor the icon bundled with the provided bundle.
     */
    private static ImageDescriptor getImageFromPlugin(Bundle sourceBundle, IPath imagePath) {
        ImageDescriptor descriptor = null;
        // This returns null when the path is not found in the bundle.
        URL iconDir = FileLocator.find(sourceBundle, imagePath, null);
        try {
            // The entry is converted to a file URL, extracting it to disk if the bundle is packed.
            URL localURL = FileLocator.toFileURL(iconDir);
            descriptor = ImageDescriptor.createFromURL(localURL);
        } catch (IOException ioe) {
            String message = "Failed to open icon <" + imagePath + "> in bundle : " + sourceBundle.getBundleId();
            LoggingService.logException("com.bea.workshop.common.ui", ioe, message);
            assert false;
        }
        return descriptor;
    }

}
