/*
 * Owns one started handler thread, whose looper receives the channel's messages. getInstance
 * creates the host on first use and returns the same one after that.
 */
package com.apptimize;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * The thread on which a process handles the messages of the channel.
 */
final class IpcHost {
    private static IpcHost instance;
    private final HandlerThread thread;

    private IpcHost() {
        thread = new HandlerThread(IpcHost.class.getSimpleName());
        thread.start();
    }

    /**
     * Each call starts a new thread; getInstance calls this only once.
     */
    static IpcHost create() {
        return new IpcHost();
    }

    static synchronized IpcHost getInstance() {
        if (instance == null) {
            instance = create();
        }
        return instance;
    }

    Looper getLooper() {
        return thread.getLooper();
    }
}
