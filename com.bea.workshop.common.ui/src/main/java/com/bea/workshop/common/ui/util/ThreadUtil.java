package com.bea.workshop.common.ui.util;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Helpers for running code on the workbench display's UI thread.
 */
public class ThreadUtil {

    /**
     * True on the UI thread of the display, the workbench's own in a running workbench.
     */
    public static boolean isMainDisplayThread() {
        return Display.getCurrent() != null;
    }

    /**
     * Runs the runnable at once on the UI thread; from any other thread it runs synchronously on
     * the workbench display's thread, so its results can be read straight after this call.
     */
    public static void ensureRunOnUIThread(Runnable runnable) {
        if (isMainDisplayThread()) {
            runnable.run();
        } else {
            PlatformUI.getWorkbench().getDisplay().syncExec(runnable);
        }
    }
}
