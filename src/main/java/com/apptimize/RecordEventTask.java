package com.apptimize;

final class RecordEventTask extends NamedRunnable {
    final ExperimentManager this$0;
    final ConfigGroup experiment;
    final String eventName;
    final String metricValue;
    final boolean firstEventEver;

    RecordEventTask(ExperimentManager owner, ConfigGroup experiment, String eventName, String metricValue, boolean firstEventEver) {
        this$0 = owner;
        this.experiment = experiment;
        this.eventName = eventName;
        this.metricValue = metricValue;
        this.firstEventEver = firstEventEver;
    }

    @Override
    public void run() {
        this$0.recordEvent(experiment, eventName, metricValue, firstEventEver);
    }
}
