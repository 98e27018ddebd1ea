/*
 * A lazily created singleton owns one daemon thread that drains a blocking queue of CallbackHolder
 * entries. schedule and post add a task without waiting. runAndWait adds one and blocks on the
 * holder's monitor until the loop marks it done. runOnMainThread makes the same handoff to the
 * Android main looper, using a latch. Once stopped is set, the next get() builds a new manager and
 * thread.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

// The SDK's own worker thread: runs posted tasks one after another
final class Manager {
    private static final String TAG = Manager.class.getSimpleName();
    private static Manager instance;

    /**
     * runAndWait compares this with the caller's thread id; -1 matches no real thread.
     */
    volatile long threadId = -1;
    volatile boolean threadStarted;
    private volatile boolean stopped;
    private final LinkedBlockingQueue<CallbackHolder> queue = new LinkedBlockingQueue<>();

    private static synchronized Manager get() {
        if (instance == null || instance.stopped) {
            Manager manager = new Manager();
            // The latch goes to the new thread's start task, and get() waits on it before
            // publishing the manager.
            CountDownLatch latch = new CountDownLatch(1);
            Thread thread = new Thread(new ThreadStartTask(manager, latch), TAG);
            // A daemon thread, so an idle worker does not keep the JVM from exiting.
            thread.setDaemon(true);
            thread.start();
            awaitQuietly(latch);
            instance = manager;
        }
        return instance;
    }

    void runLoop() {
        // stopped is checked only between tasks, so a task already taken still runs to the end.
        while (!stopped) {
            CallbackHolder holder;
            try {
                holder = queue.take();
            } catch (InterruptedException e) {
                return;
            }
            try {
                holder.callback.run();
            } catch (RuntimeException e) {
                // Only RuntimeException is caught here, and the loop goes on to the next task; any
                // other Throwable leaves runLoop after the finally block.
                Logger.errorAlwaysThrowable(TAG, holder.callback.getName(), e);
            } finally {
                // done is set under the holder's lock in finally, so a waiter in runAndWait wakes
                // even when the task throws.
                synchronized (holder) {
                    holder.done = true;
                    holder.notifyAll();
                }
            }
        }
    }

    // Ends the loop once the tasks posted before it have run
    static synchronized void shutdown() {
        // With no manager yet there is nothing to stop, and no thread is started just to stop it.
        if (instance != null) {
            schedule(new ProcessStopTask(instance));
        }
    }

    void stop() {
        stopped = true;
    }

    static void schedule(NamedRunnable task) {
        Manager manager = get();
        manager.queue.add(new CallbackHolder(manager, task));
    }

    static void post(Runnable task) {
        schedule(wrap(task));
    }

    // Runs the task on the worker thread and waits until it has run
    static void runAndWait(Runnable task) {
        Manager manager = get();
        // A call from the worker thread itself runs inline, because queueing the task and waiting
        // would block the only thread that can run it.
        if (Thread.currentThread().getId() == manager.threadId) {
            task.run();
            return;
        }
        CallbackHolder holder = new CallbackHolder(manager, wrap(task));
        manager.queue.add(holder);
        synchronized (holder) {
            // done is checked under the same lock the loop sets it under, so an early notify or a
            // spurious wakeup cannot lose the result.
            while (!holder.done) {
                try {
                    holder.wait();
                } catch (InterruptedException e) {
                    // The interrupt flag is restored and the caller returns, though the queued
                    // task may not have run yet.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    // Runs the task on the main thread and waits until it has run
    static void runOnMainThread(final Runnable task) {
        Looper main = Looper.getMainLooper();
        // With no main looper, or when already on the main thread, the task runs directly instead
        // of waiting on itself.
        if (main == null || Looper.myLooper() == main) {
            task.run();
            return;
        }
        final CountDownLatch latch = new CountDownLatch(1);
        new Handler(main).post(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    // The latch is released even if the task throws; that exception surfaces on
                    // the main thread, not to the caller.
                    latch.countDown();
                }
            }
        });
        awaitQuietly(latch);
    }

    private static void awaitQuietly(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static NamedRunnable wrap(final Runnable task) {
        // A NamedRunnable keeps its own name for error logs, and any other Runnable gets an
        // anonymous wrapper.
        if (task instanceof NamedRunnable) {
            return (NamedRunnable) task;
        }
        return new NamedRunnable() {
            @Override
            public void run() {
                task.run();
            }
        };
    }
}
