package com.apptimize;

// Runs after the tests were refreshed for changed attributes
final class AttributeRefreshCallback extends NamedRunnable {
    final ExperimentManager this$0;
    final String description;

    AttributeRefreshCallback(ExperimentManager owner, String description) {
        this$0 = owner;
        this.description = description;
    }

    @Override
    public void run() {
        Logger.debug(ExperimentManager.LOG_TAG, description);
    }
}
