/*
 * Wraps a named task so that a RuntimeException it throws is logged under the task's name instead
 * of escaping to the thread that runs it.
 */
package com.apptimize;

final class DispatchRunnable implements Runnable {
    final NamedRunnable task;

    DispatchRunnable(NamedRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.run();
        } catch (RuntimeException e) {
            Logger.errorAlwaysThrowable(DeviceInfo.logTag, task.getName(), e);
        }
    }
}
