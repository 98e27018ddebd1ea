package com.apptimize;

// Writes the session and forced tests back to the stored config group
final class ScheduledRefreshTask extends NamedRunnable {
    final ExperimentManager this$0;

    ScheduledRefreshTask(ExperimentManager owner) {
        this$0 = owner;
    }

    @Override
    public void run() {
        this$0.persistSession();
        this$0.persistForcedTests();
    }
}
