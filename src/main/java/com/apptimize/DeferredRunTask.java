/*
 * When run, wraps itself in a DeferredRunCallback and dispatches it on the shared
 * ActivityScheduler.executor, so the stored runnable travels with it.
 */
package com.apptimize;

class DeferredRunTask extends NamedRunnable {
    final ActivityScheduler owner;

    final NamedRunnable runnable;

    DeferredRunTask(ActivityScheduler activityScheduler, NamedRunnable task) {
        owner = activityScheduler;
        runnable = task;
    }

    @Override
    public void run() {
        TaskDispatcher.dispatch(ActivityScheduler.executor, new DeferredRunCallback(this));
    }
}
