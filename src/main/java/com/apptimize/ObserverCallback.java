package com.apptimize;

// Told how many observed operations started (positive) or finished (negative)
final class ObserverCallback {
    final ExperimentManager this$0;

    ObserverCallback(ExperimentManager owner) {
        this$0 = owner;
    }

    void onPendingCountChanged(Integer delta) {
        this$0.incrementPendingCount(delta);
    }
}
