/*
 * Runs one ActivityCallback against the activity captured at construction, and reports start and
 * finish to the optional static CacheOwner.taskMonitor around the call.
 */
package com.apptimize;

import android.app.Activity;

class ActivityTaskRunner extends NamedRunnable {
    final ActivityCallback taskToRun;

    final Activity expectedActivity;

    final ActivityScheduler owner;

    ActivityTaskRunner(final ActivityScheduler activityScheduler, final ActivityCallback activityCallback, final Activity activity) {
        owner = activityScheduler;
        taskToRun = activityCallback;
        expectedActivity = activity;
    }

    @Override
    public void run() {
        try {
            // The monitor is static and may be null, so it is checked separately before each
            // report; it can change between start and finish.
            if (CacheOwner.taskMonitor != null) {
                CacheOwner.taskMonitor.taskStarted(taskToRun);
            }
            taskToRun.run(expectedActivity);
        } finally {
            if (CacheOwner.taskMonitor != null) {
                CacheOwner.taskMonitor.taskFinished();
            }
        }
    }
}
