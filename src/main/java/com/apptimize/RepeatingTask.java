/*
 * Runs a NamedRunnable repeatedly on a ScheduledExecutorService with a fixed delay between runs.
 * At most one future exists at a time, and every state change cancels it before rescheduling. A
 * new task starts paused, so nothing runs until resume. cancel is final: afterwards every other
 * public method returns at once. The public methods are synchronized, so the state flags and the
 * future change together.
 */
package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class RepeatingTask
{
    private final SessionInfo clock;
    private ScheduledFuture<?> future;
    private final ScheduledExecutorService executor;
    private final NamedRunnable runnable;
    private boolean paused;
    private boolean cancelled;
    private boolean resetPending;
    private long period;
    /**
     * Reference time in clock units; schedule waits out the rest of the period measured from it.
     */
    long initialDelay;
    
    RepeatingTask(final ScheduledExecutorService executor, final NamedRunnable namedRunnable, final Long n, final SessionInfo clock) {
        this.paused = true;
        this.clock = clock;
        // The wrapper receives this task and the clock along with the runnable it drives.
        this.runnable = new RepeatingTaskRunnable(this, clock, namedRunnable);
        this.executor = executor;
        if (n != null) {
            this.initialDelay = clock.convertTime(n.longValue());
        }
    }
    
    public synchronized void cancel() {
        if (this.cancelled) {
            return;
        }
        this.cancelFuture();
        this.cancelled = true;
    }
    
    public synchronized void pause() {
        if (this.cancelled || this.paused) {
            return;
        }
        this.cancelFuture();
        this.paused = true;
    }
    
    public synchronized void resume() {
        if (this.cancelled || !this.paused) {
            return;
        }
        // Passing the period makes the first run wait a full period. Example: period 1000 gives a
        // first run after 1000 ms, unless a restart is pending, which makes it 0.
        this.cancelFuture();
        // scheduleWithFixedDelay rejects a period of zero or less, so setPeriod must give a
        // positive value before the first resume.
        this.schedule(this.period);
        this.paused = false;
    }
    
    public synchronized void restart() {
        if (this.cancelled) {
            return;
        }
        // When paused, this only marks the reset, so the next resume runs the task at once.
        this.resetPending = true;
        if (this.paused) {
            return;
        }
        this.cancelFuture();
        this.schedule(null);
    }
    
    public synchronized void setPeriod(final long period) {
        if (this.cancelled) {
            return;
        }
        // When paused, the new period is only stored and takes effect on resume.
        this.period = period;
        if (this.paused) {
            return;
        }
        this.cancelFuture();
        this.schedule(null);
    }
    
    private void cancelFuture() {
        if (this.future != null) {
            // Passing false lets a run already in progress finish rather than interrupting it.
            this.future.cancel(false);
            this.future = null;
        }
    }
    
    /**
     * Chooses the first delay: 0 when a reset is pending, the given value when one is passed, and
     * otherwise the rest of the period since initialDelay. The result is clamped to the range 0 to
     * period.
     */
    private void schedule(final Long n) {
        final int b = ScheduleFlags.level;
        long delay;
        if (this.resetPending) {
            delay = 0L;
            this.resetPending = false;
            if (b == 0) {
                this.future = this.executor.scheduleWithFixedDelay(this.runnable, delay, this.period, TimeUnit.MILLISECONDS);
                return;
            }
        }
        if (n != null) {
            delay = n;
            if (b != 0) {
                delay = this.period - (this.clock.currentTime() - this.initialDelay);
            }
        }
        else {
            // Example: period 1000 with 300 elapsed gives 700; with 1500 elapsed it gives -500,
            // which is clamped to 0.
            delay = this.period - (this.clock.currentTime() - this.initialDelay);
        }
        if (delay < 0L) {
            delay = 0L;
        }
        if (delay > this.period) {
            delay = this.period;
        }
        this.future = this.executor.scheduleWithFixedDelay(this.runnable, delay, this.period, TimeUnit.MILLISECONDS);
    }
}
