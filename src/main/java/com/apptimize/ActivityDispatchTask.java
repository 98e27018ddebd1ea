/*
 * Deferred step that, when run, wraps itself in an ActivityDispatchCallback and hands that to
 * TaskDispatcher with the shared ActivityScheduler.executor, so the callback can reach the
 * expected activity and scheduler through this task.
 */
package com.apptimize;

import android.app.Activity;

class ActivityDispatchTask extends NamedRunnable {
    final Activity expectedActivity;

    final ActivityScheduler owner;

    ActivityDispatchTask(final ActivityScheduler activityScheduler, final Activity activity) {
        owner = activityScheduler;
        expectedActivity = activity;
    }

    @Override
    public void run() {
        TaskDispatcher.dispatch(ActivityScheduler.executor, new ActivityDispatchCallback(this));
    }
}
