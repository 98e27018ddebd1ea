/*
 * Activity callback that runs a wrapped NamedRunnable and brackets the run with taskStarted and
 * taskFinished on CacheOwner.taskMonitor whenever a monitor is set.
 */
package com.apptimize;

import android.app.Activity;

class RunnableActivityTask extends ActivityCallback
{
    final NamedRunnable runnable;
    final ActivityScheduler runner;

    RunnableActivityTask(ActivityScheduler runner, NamedRunnable runnable)
    {
        this.runner = runner;
        this.runnable = runnable;
    }

    @Override
    public void run(Activity activity)
    {
        try
        {
            if (CacheOwner.taskMonitor != null)
            {
                CacheOwner.taskMonitor.taskStarted(runnable);
            }
            runnable.run();
        }
        finally
        {
            if (CacheOwner.taskMonitor != null)
            {
                CacheOwner.taskMonitor.taskFinished();
            }
        }
    }
}
