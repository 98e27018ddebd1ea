/*
 * Four shared cached pools whose threads are created on demand as daemons, so they never keep the
 * process alive. Every thread of a pool is named ThreadPools-<pool name>, so threads within one
 * pool share one name.
 */
package com.apptimize;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

final class ThreadPools {
    /**
     * Cached pools reuse idle threads and add new ones without a fixed limit.
     */
    static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(daemon("background"));
    static final ExecutorService WORKER = Executors.newCachedThreadPool(daemon("worker"));
    static final ExecutorService defaultExecutor = Executors.newCachedThreadPool(daemon("default"));
    static final ExecutorService executor = Executors.newCachedThreadPool(daemon("executor"));

    private static ThreadFactory daemon(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, ThreadPools.class.getSimpleName() + "-" + name);
                thread.setDaemon(true);
                return thread;
            }
        };
    }
}
