package com.apptimize;

import android.app.Activity;

// Attaches the activity tree to each activity that comes to the front: once at resume and
// once more after the messages already queued (the first layout) have run.
class ActivityHost implements ActivityLifecycleListener {
    final ActivityTracker tracker;

    ActivityHost(ActivityTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onResumed(Activity activity) {
        tracker.scheduler.schedule(new ActivityRelay(this));
        tracker.scheduler.post(new ActivityOwner(this));
    }

    void attach(Activity activity) {
        tracker.attach(activity);
    }
}
