/*
 * Marks the scheduler as fired under its lock, then runs its callback outside that lock.
 */
package com.apptimize;

final class ScheduledRun implements Runnable {
    final DelayedScheduler scheduler;

    ScheduledRun(DelayedScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        synchronized (scheduler.lock) {
            scheduler.fired = true;
        }
        scheduler.callback.run();
    }
}
