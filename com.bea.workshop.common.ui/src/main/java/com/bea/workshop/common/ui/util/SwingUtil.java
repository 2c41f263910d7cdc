/*
 * Prepares the Swing environment once per class load: sets swing.aatext from a plugin preference,
 * sets sun.awt.noerasebackground, and installs the platform look and feel when the system
 * look-and-feel preference is true. Each step is guarded on its own, so a failure is logged and
 * the following steps still run.
 */
package com.bea.workshop.common.ui.util;

import com.bea.workshop.common.ui.internal.CommonUiPlugin;
import com.bea.workshop.common.util.logging.LoggingService;

import javax.swing.UIManager;

public class SwingUtil {

    private static boolean initializedSwingEnv = false;

    public static final String USE_ANTI_ALIASED_FONTS_PREF_KEY = SwingUtil.class.getName() + ".useAntiAliasedFonts";

    public static final String USE_SYSTEM_LAF = SwingUtil.class.getName() + ".useSystemLookAndFeel";

    public static synchronized void initializeSwingEnvironment() {
        if (!initializedSwingEnv) {
            // The flag is set before the work, so a step that fails is not retried by later calls.
            initializedSwingEnv = true;

            try {
                // setProperty can throw a SecurityException, which is caught here as a
                // RuntimeException.
                System.setProperty("swing.aatext", String.valueOf(shouldUseAntiAliasedFonts()));
            } catch (RuntimeException ex) {
                String message = "Failed to set system property = swing.aatext";
                LoggingService.logFatal("com.bea.workshop.common.ui", ex, message);
            }
            try {
                System.setProperty("sun.awt.noerasebackground", String.valueOf(true));
            } catch (RuntimeException ex) {
                String message = "Failed to set system property = sun.awt.noerasebackground";
                LoggingService.logFatal("com.bea.workshop.common.ui", ex, message);
            }
            if (CommonUiPlugin.getDefault().getPluginPreferences().getBoolean(USE_SYSTEM_LAF)) {
                String laf = getSystemLookAndFeelClassName();
                try {
                    UIManager.setLookAndFeel(laf);
                } catch (Exception ex) {
                    String message = "Failed to initialize Swing LookAndFeel '" + laf + "'";
                    LoggingService.logFatal("com.bea.workshop.common.ui", ex, message);
                }
            }
        }
    }

    protected static boolean shouldUseAntiAliasedFonts() {
        // An unset preference reads as false, so anti-aliasing stays off unless the preference
        // enables it.
        boolean pref = CommonUiPlugin.getDefault().getPluginPreferences().getBoolean(USE_ANTI_ALIASED_FONTS_PREF_KEY);
        if (!pref) {
            return false;
        } 
        return true;
    }

    protected static String getSystemLookAndFeelClassName() {
        return UIManager.getSystemLookAndFeelClassName();
    }

}
