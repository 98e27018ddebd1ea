/*
 * Abstract base for a unit of work that can be run, may throw IOException, and can be stopped.
 */
package com.apptimize;

import java.io.IOException;

public abstract class BackgroundTask
{
    static final String TAG;
    
    static {
        TAG = BackgroundTask.class.getSimpleName();
    }
    
    public abstract void run() throws IOException;
    
    public abstract void stop();
}
