package com.apptimize;

// Writes the session and forced tests back to the stored config group
final class ScheduledRefreshTask extends NamedRunnable {
    final ExperimentManager manager;

    ScheduledRefreshTask(ExperimentManager owner) {
        manager = owner;
    }

    @Override
    public void run() {
        manager.persistSession();
        manager.persistForcedTests();
    }
}
