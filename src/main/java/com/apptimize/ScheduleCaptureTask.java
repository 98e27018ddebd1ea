/*
 * When run, asks the stored ActivityScheduler to schedule a ScheduleCaptureCallback built from
 * this task, so the capture step runs later under the scheduler's control.
 */
package com.apptimize;

class ScheduleCaptureTask extends NamedRunnable {
    final ActivityScheduler scheduler;

    final ScreenCapture owner;

    ScheduleCaptureTask(final ScreenCapture screenCapture, final ActivityScheduler activityScheduler) {
        owner = screenCapture;
        scheduler = activityScheduler;
    }

    @Override
    public void run() {
        scheduler.schedule(new ScheduleCaptureCallback(this));
    }
}
