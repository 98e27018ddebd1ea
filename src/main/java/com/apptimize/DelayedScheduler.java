/*
 * Runs one NamedRunnable on a ScheduledExecutorService at a delay that callers can move, keeping
 * at most one pending future. All changes to the future and the cancelled flag happen under lock.
 * scheduleTask clears fired, and a scheduled run is made through ScheduledRun with this instance.
 * After cancel, no reschedule call schedules anything again.
 */
package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class DelayedScheduler {
    private final ScheduledExecutorService exec;
    /**
     * Set false each time a task is scheduled. While a future exists and fired is still false, the
     * reschedule methods treat that run as pending.
     */
    boolean fired;
    final NamedRunnable callback;
    private ScheduledFuture<?> future = null;
    final Object lock = new Object();
    private boolean cancelled = false;

    DelayedScheduler(ScheduledExecutorService exec, NamedRunnable action) {
        this.exec = exec;
        this.callback = action;
    }

    public void runNow() {
        reschedule(0L);
    }

    /**
     * Only brings the run earlier. If a pending run is due later than the requested delay, that
     * run is cancelled and replaced. If it is due at the same time or sooner and has not fired, it
     * is kept. Example: pending in 5000 ms, reschedule(1000) replaces it with a run at 1000 ms,
     * while reschedule(8000) leaves the 5000 ms run in place. Once the earlier run has fired, a
     * new one is always scheduled.
     */
    public void reschedule(long delayMillis) {
        synchronized (this.lock) {
            if (!this.cancelled) {
                if (this.future != null) {
                    long curDelay = this.future.getDelay(TimeUnit.MILLISECONDS);
                    if (curDelay > delayMillis) {
                        this.future.cancel(false);
                    } else if (!this.fired) {
                        return;
                    }
                }
                scheduleTask(delayMillis);
            }
        }
    }

    /**
     * Moves the run later, despite its name. If a pending run is due sooner than the requested
     * delay, it is cancelled. When DebugFlags.enabled is false, a new run is scheduled at the
     * requested delay. Example: pending in 1000 ms, rescheduleSooner(5000) gives a run at 5000 ms.
     * A pending run due at the same time or later that has not fired is kept.
     */
    public void rescheduleSooner(long delayMillis) {
        synchronized (this.lock) {
            if (!this.cancelled) {
                if (this.future != null) {
                    long curDelay = this.future.getDelay(TimeUnit.MILLISECONDS);
                    if (curDelay < delayMillis) {
                        this.future.cancel(false);
                        if (!DebugFlags.enabled) {
                            scheduleTask(delayMillis);
                            return;
                        }
                    }
                    if (!this.fired) {
                        return;
                    }
                }
                scheduleTask(delayMillis);
            }
        }
    }

    /**
     * Cancelling is permanent. The flag set here makes every later reschedule call do nothing, and
     * a pending run is cancelled without interrupting one already running.
     */
    public void cancel() {
        synchronized (this.lock) {
            this.cancelled = true;
            if (this.future != null) {
                this.future.cancel(false);
                this.future = null;
            }
        }
    }

    private void scheduleTask(long delayMillis) {
        this.fired = false;
        this.future = this.exec.schedule(new ScheduledRun(this), delayMillis, TimeUnit.MILLISECONDS);
    }
}
