/*
 * Waits for a command started through the inherited async helper to finish. On the display thread
 * with a running workbench the wait runs through the progress service's busyCursorWhile; elsewhere
 * it runs inline. The overloads fill in defaults (no timeout, redirectErrorStream true) and all
 * end in syncExec(response, timeout), which returns the same response whether or not the process
 * has finished.
 */
package com.bea.workshop.common.ui.util;

import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.common.util.system.RuntimeResponse;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

public class ExecHelper extends com.bea.workshop.common.util.system.ExecHelper {

    public static RuntimeResponse syncExec(String[] cmd, File dir, String name)
            throws IOException {
        return syncExec(cmd, dir, name, 0);
    }

    public static RuntimeResponse syncExec(String[] cmd, File dir, String name, long timeoutMilli)
            throws IOException {
        return syncExec(cmd, dir, name, true, timeoutMilli);
    }

    public static RuntimeResponse syncExec(String[] cmd, File dir, String name, boolean redirectErrorStream, long timeoutMilli)
            throws IOException {
        final RuntimeResponse response = async(cmd, dir, name, redirectErrorStream);
        return syncExec(response, timeoutMilli);
    }

    public static RuntimeResponse syncExec(final RuntimeResponse response) {
        return syncExec(response, 0);
    }

    public static RuntimeResponse syncExec(final RuntimeResponse response, final long timeoutMilli) {
        IRunnableWithProgress runnable = new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) throws InvocationTargetException {
                long waitMilli = timeoutMilli;
                long start = System.currentTimeMillis();
                // isDone is re-checked after each join, so an interrupted or early-returning join
                // simply waits again for the time left.
                while (!response.isDone()) {
                    try {
                        response.join(waitMilli);
                    } catch (InterruptedException e) {
                    }
                    waitMilli = timeLeft(start, timeoutMilli);
                    // With a 1000 ms timeout and 400 ms elapsed, timeLeft gives 601 ms more; once
                    // 1000 ms have passed it returns -1 and the loop stops.
                    if (waitMilli < 0) {
                        break;
                    }
                }
            }
        };

        if (ThreadUtil.isMainDisplayThread() && PlatformUI.isWorkbenchRunning()) {
            IProgressService ps = PlatformUI.getWorkbench().getProgressService();
            try {
                ps.busyCursorWhile(runnable);
            } catch (Exception e) {
                // Failures are only logged, not thrown; since a timeout or error leaves the
                // response unfinished, callers should check isDone.
                LoggingService.logException("com.bea.workshop.common.ui", e);
            }
        } else {
            try {
                // Don't bother trying to display a progress service when not in
                // the display thread (or when the workbench is not running).
                runnable.run(null);
            } catch (Exception e) {
                LoggingService.logException("com.bea.workshop.common.ui", e);
            }
        }
        return response;
    }

    /**
     * Returns the time still to wait, or a negative value once the duration has elapsed.
     */
    private static long timeLeft(long start, long duration) {
        if (duration == 0) {
            // Zero means no limit: returning zero keeps the loop running until isDone is true.
            return 0;
        }
        if (duration < 0) {
            // A negative duration is returned unchanged, so the loop stops after the first join.
            return duration;
        }
        long elapsed = System.currentTimeMillis() - start;
        if (elapsed >= duration) {
            return -1;
        }
        return (duration - elapsed) + 1;
    }

}
