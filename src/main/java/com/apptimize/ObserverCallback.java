package com.apptimize;

// Told how many observed operations started (positive) or finished (negative)
final class ObserverCallback {
    final ExperimentManager manager;

    ObserverCallback(ExperimentManager owner) {
        manager = owner;
    }

    void onPendingCountChanged(Integer delta) {
        manager.incrementPendingCount(delta);
    }
}
