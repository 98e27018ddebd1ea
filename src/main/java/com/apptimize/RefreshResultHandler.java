/*
 * Worker task that applies the refreshed state through applyState, with the enrollment flag and
 * baseline, and then runs the optional callback on the same thread.
 */
package com.apptimize;

// Runs when a refresh of the tests has finished
final class RefreshResultHandler extends NamedRunnable {
    final ExperimentManager manager;
    final boolean recordEnrollment;
    final ExperimentSnapshot baseline;
    final NamedRunnable callback;

    RefreshResultHandler(ExperimentManager owner, boolean recordEnrollment, ExperimentSnapshot baseline, NamedRunnable callback) {
        manager = owner;
        this.recordEnrollment = recordEnrollment;
        this.baseline = baseline;
        this.callback = callback;
    }

    @Override
    public void run() {
        manager.applyState(recordEnrollment, baseline);
        // callback may be null, and if applyState throws, it never runs.
        if (callback != null) {
            callback.run();
        }
    }
}
