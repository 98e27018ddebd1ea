package com.apptimize;

import android.util.Log;

// Reports an uncaught exception to the live dashboard as an internal event, then hands it to
// the handler that was installed before.
final class CrashReporter implements Thread.UncaughtExceptionHandler {
    static final String EVENT_NAME = "crash";

    private final EventTracker2 tracker;
    private final Thread.UncaughtExceptionHandler previous;

    CrashReporter(EventTracker2 tracker) {
        this.tracker = tracker;
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            tracker.sendEvent(EVENT_NAME, EventType.INTERNAL, new CrashPayload(this, throwable.getClass().getName(), Log.getStackTraceString(throwable)));
        } catch (RuntimeException e) {
            Logger.debugLocal(EventTracker2.logTag, "crash report failed: " + e);
        }
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
