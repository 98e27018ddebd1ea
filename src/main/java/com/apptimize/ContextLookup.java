package com.apptimize;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

// Runs on the main thread: finds the application's ApptimizeInitializer, creating it on first use.
class ContextLookup extends NamedRunnable {
    private static ApptimizeInitializer instance;

    final Context context;
    final Context applicationContext;
    final AtomicReference<ApptimizeInitializer> result;

    ContextLookup(Context context, Context applicationContext, AtomicReference<ApptimizeInitializer> result) {
        this.context = context;
        this.applicationContext = applicationContext;
        this.result = result;
    }

    @Override
    public void run() {
        synchronized (ContextLookup.class) {
            if (instance == null) {
                instance = new ApptimizeInitializer((Application) context, applicationContext.getClassLoader());
            }
            result.set(instance);
        }
    }
}
