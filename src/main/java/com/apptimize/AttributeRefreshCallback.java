package com.apptimize;

// Runs after the tests were refreshed for changed attributes
final class AttributeRefreshCallback extends NamedRunnable {
    final ExperimentManager manager;
    final String description;

    AttributeRefreshCallback(ExperimentManager owner, String description) {
        manager = owner;
        this.description = description;
    }

    @Override
    public void run() {
        Logger.debug(ExperimentManager.LOG_TAG, description);
    }
}
