package com.apptimize;

import android.app.Activity;

class RunnableActivityTask extends ActivityCallback
{
    final NamedRunnable runnable;
    final ActivityRunner runner;

    RunnableActivityTask(ActivityRunner runner, NamedRunnable runnable)
    {
        this.runner = runner;
        this.runnable = runnable;
    }

    @Override
    public void a(Activity activity)
    {
        try
        {
            if (Sdk.t != null)
            {
                Sdk.t.c(runnable);
            }
            runnable.run();
        }
        finally
        {
            if (Sdk.t != null)
            {
                Sdk.t.b();
            }
        }
    }
}
