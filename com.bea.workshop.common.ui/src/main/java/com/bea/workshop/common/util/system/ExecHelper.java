package com.bea.workshop.common.util.system;

import java.io.File;
import java.io.IOException;

/**
 * Starts external commands without waiting for them.
 */
public class ExecHelper
{
    /**
     * Starts cmd in dir and returns at once; its output is read on a thread called name.
     */
    public static RuntimeResponse async( String[] cmd, File dir, String name, boolean redirectErrorStream )
        throws IOException
    {
        Process process = new ProcessBuilder( cmd ).directory( dir ).redirectErrorStream( redirectErrorStream ).start();
        return new RuntimeResponseImpl( process, name );
    }
}
