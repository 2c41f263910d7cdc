package com.bea.workshop.common.util.logging;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

/**
 * Writes statuses to the Eclipse log of a bundle, which shows in the workspace's .metadata/.log.
 */
public final class LoggingService
{
    public static void logException( String pluginId, Throwable t )
    {
        logException( pluginId, t, t.getMessage() );
    }

    public static void logException( String pluginId, Throwable t, String message )
    {
        Platform.getLog( Platform.getBundle( pluginId ) ).log( new Status( IStatus.ERROR, pluginId, message, t ) );
    }

    /**
     * There is no severity above ERROR in IStatus, so a fatal problem is logged as an error.
     */
    public static void logFatal( String pluginId, Throwable t, String message )
    {
        logException( pluginId, t, message );
    }

    public static void logWarning( Plugin plugin, String message )
    {
        plugin.getLog().log( new Status( IStatus.WARNING, plugin.getBundle().getSymbolicName(), message ) );
    }
}
