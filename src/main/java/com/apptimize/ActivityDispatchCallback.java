/*
 * Hands the dispatch task's expected activity to runPending, which runs nothing unless it is still
 * current.
 */
package com.apptimize;

class ActivityDispatchCallback extends NamedRunnable {
    final ActivityDispatchTask owner;

    ActivityDispatchCallback(ActivityDispatchTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.runPending(owner.expectedActivity);
    }
}
