/*
 * Runs the owner's wrapped runnable and reports its start and finish to the static task monitor
 * when one is set. Because the finish is reported in a finally block, it is reported even when the
 * runnable throws.
 */
package com.apptimize;

class DeferredRunCallback extends NamedRunnable {
    final DeferredRunTask owner;

    DeferredRunCallback(DeferredRunTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            if (CacheOwner.taskMonitor != null) {
                CacheOwner.taskMonitor.taskStarted(owner.runnable);
            }
            owner.runnable.run();
        } finally {
            if (CacheOwner.taskMonitor != null) {
                CacheOwner.taskMonitor.taskFinished();
            }
        }
    }
}
