package com.apptimize;

// Runs after a refresh of the tests; the listeners were told by the state sync
final class RefreshCallback extends NamedRunnable {
    final ExperimentManager this$0;

    RefreshCallback(ExperimentManager owner) {
        this$0 = owner;
    }

    @Override
    public void run() {
        Logger.debugLocal(ExperimentManager.LOG_TAG, getName());
    }
}
