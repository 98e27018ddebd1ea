package com.apptimize;

import android.app.Activity;

// Runs with the activity in front; the capture itself waits until the current main-thread
// message (e.g. a layout pass) is done.
class ScheduleCaptureCallback extends ActivityCallback {
    final ScheduleCaptureTask task;

    ScheduleCaptureCallback(ScheduleCaptureTask task) {
        this.task = task;
    }

    @Override
    public void run(Activity activity) {
        task.scheduler.post(new ActivityCaptureTask(task.owner, activity));
    }
}
