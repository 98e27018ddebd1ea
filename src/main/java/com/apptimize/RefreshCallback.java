package com.apptimize;

// Runs after a refresh of the tests; the listeners were told by the state sync
final class RefreshCallback extends NamedRunnable {
    final ExperimentManager manager;

    RefreshCallback(ExperimentManager owner) {
        manager = owner;
    }

    @Override
    public void run() {
        Logger.debugLocal(ExperimentManager.LOG_TAG, getName());
    }
}
