/*
 * Finds or creates the ApptimizeInitializer for a context and places it in the given reference.
 * The instance and its context are static fields guarded by the class lock, so concurrent runs for
 * the same context share one instance.
 */
package com.apptimize;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

// Runs on the main thread: finds the application's ApptimizeInitializer, creating it once for each application.
class ContextLookup extends NamedRunnable {
    private static ApptimizeInitializer instance;
    private static Context application;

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
            // The context is compared by identity, so any other context object replaces the
            // instance.
            if (instance == null || application != context) {
                application = context;
                // The context must be an Application, or the cast throws ClassCastException.
                instance = new ApptimizeInitializer((Application) context, applicationContext.getClassLoader());
            }
            result.set(instance);
        }
    }
}
