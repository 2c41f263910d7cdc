package com.bea.workshop.common.util.system;

/**
 * The running or finished result of an external command started by ExecHelper.
 */
public interface RuntimeResponse
{
    boolean isDone();

    /**
     * Waits up to millis for the command to end: 0 waits until it ends, a negative value returns
     * at once.
     */
    void join( long millis ) throws InterruptedException;

    /**
     * Valid once isDone is true.
     */
    int getExitCode();

    /**
     * The output read so far.
     */
    String getOutput();
}
