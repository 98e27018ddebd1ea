package com.apptimize;

// Runs when a refresh of the tests has finished
final class RefreshResultHandler extends NamedRunnable {
    final ExperimentManager this$0;
    final boolean recordEnrollment;
    final ExperimentSnapshot baseline;
    final NamedRunnable callback;

    RefreshResultHandler(ExperimentManager owner, boolean recordEnrollment, ExperimentSnapshot baseline, NamedRunnable callback) {
        this$0 = owner;
        this.recordEnrollment = recordEnrollment;
        this.baseline = baseline;
        this.callback = callback;
    }

    @Override
    public void run() {
        this$0.applyState(recordEnrollment, baseline);
        if (callback != null) {
            callback.run();
        }
    }
}
