/*
 * Runs submitted tasks one at a time, in submission order, on a single daemon thread. It remembers
 * that thread so that assertOnThread can check that a caller is on it.
 */
package com.apptimize;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Dispatcher {
    private final ExecutorService executor;
    private volatile Thread thread;

    public Dispatcher() {
        executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread created = new Thread(runnable, Dispatcher.class.getSimpleName());
                created.setDaemon(true);
                // Recorded when the executor creates its thread. Until the first task creates that
                // thread, the field is null and assertOnThread throws on every thread.
                thread = created;
                return created;
            }
        });
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public void assertOnThread() {
        if (Thread.currentThread() != thread) {
            throw new IllegalStateException(Dispatcher.class.getSimpleName());
        }
    }

    public void shutdown() {
        // Tasks already queued still run, and later execute calls are rejected by the executor.
        executor.shutdown();
    }
}
