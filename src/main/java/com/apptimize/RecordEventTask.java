/*
 * Worker task that captures an experiment, an event name, a metric value and a first-event flag
 * when it is created and, when run, passes them unchanged to ExperimentManager.recordEvent on the
 * running thread.
 */
package com.apptimize;

final class RecordEventTask extends NamedRunnable {
    final ExperimentManager manager;
    final ConfigGroup experiment;
    final String eventName;
    final String metricValue;
    final boolean firstEventEver;

    RecordEventTask(ExperimentManager owner, ConfigGroup experiment, String eventName, String metricValue, boolean firstEventEver) {
        manager = owner;
        this.experiment = experiment;
        this.eventName = eventName;
        this.metricValue = metricValue;
        this.firstEventEver = firstEventEver;
    }

    @Override
    public void run() {
        manager.recordEvent(experiment, eventName, metricValue, firstEventEver);
    }
}
