/*
 * Wraps a runnable so that each run first stamps the task's initialDelay with the clock's current
 * time, under the task's lock, and then runs the wrapped runnable.
 */
package com.apptimize;

final class RepeatingTaskRunnable extends NamedRunnable {
    final RepeatingTask task;
    final SessionInfo clock;
    final NamedRunnable runnable;

    RepeatingTaskRunnable(RepeatingTask task, SessionInfo clock, NamedRunnable runnable) {
        this.task = task;
        this.clock = clock;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        synchronized (task) {
            task.initialDelay = clock.currentTime();
        }
        runnable.run();
    }
}
