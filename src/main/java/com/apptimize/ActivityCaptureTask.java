/*
 * Runnable that, when run, hands its stored capture owner and target activity to
 * ScreenCapture.captureActivity, so the capture happens on whichever thread executes it.
 */
package com.apptimize;

import android.app.Activity;

class ActivityCaptureTask extends NamedRunnable {
    final ScreenCapture owner;

    final Activity activity;

    ActivityCaptureTask(ScreenCapture screenCapture, final Activity targetActivity) {
        owner = screenCapture;
        activity = targetActivity;
    }

    @Override
    public void run() {
        ScreenCapture.captureActivity(owner, activity);
    }
}
