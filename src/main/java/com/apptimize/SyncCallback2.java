package com.apptimize;

class SyncCallback2 implements TaskCallback {
    final ActivityTracker tracker;

    SyncCallback2(ActivityTracker activityTracker, SyncCallback1 callback) {
        this(activityTracker);
    }

    private SyncCallback2(ActivityTracker activityTracker) {
        this.tracker = activityTracker;
    }

    @Override
    public void onTick() {
        this.tracker.checkRunTasks(false);
    }
}
