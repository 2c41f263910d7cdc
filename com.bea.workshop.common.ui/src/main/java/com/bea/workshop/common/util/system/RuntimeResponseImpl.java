package com.bea.workshop.common.util.system;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads the output of a process on a thread of its own; the command is done when that thread has
 * read the end of the output and the process has exited.
 */
public class RuntimeResponseImpl implements RuntimeResponse
{
    private final Process _process;

    private final StringBuffer _output = new StringBuffer();

    private final Thread _reader;

    public RuntimeResponseImpl( final Process process, String name )
    {
        _process = process;
        _reader = new Thread( name )
        {
            public void run()
            {
                try ( Reader in = new InputStreamReader( process.getInputStream() ) )
                {
                    char[] buffer = new char[4096];
                    for ( int n; ( n = in.read( buffer ) ) >= 0; )
                    {
                        _output.append( buffer, 0, n );
                    }
                    process.waitFor();
                }
                catch ( IOException | InterruptedException e )
                {
                    // The output ends where reading stopped.
                }
            }
        };
        _reader.setDaemon( true );
        _reader.start();
    }

    public boolean isDone()
    {
        return !_reader.isAlive();
    }

    public void join( long millis ) throws InterruptedException
    {
        if ( millis >= 0 )
        {
            _reader.join( millis );
        }
    }

    public int getExitCode()
    {
        return _process.exitValue();
    }

    public String getOutput()
    {
        return _output.toString();
    }
}
