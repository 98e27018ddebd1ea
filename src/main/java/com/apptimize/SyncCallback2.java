package com.apptimize;

class SyncCallback2 implements TaskCallback {
    final ActivityTracker this$0;

    SyncCallback2(ActivityTracker activityTracker, SyncCallback1 callback) {
        this(activityTracker);
    }

    private SyncCallback2(ActivityTracker activityTracker) {
        this.this$0 = activityTracker;
    }

    @Override
    public void onTick() {
        this.this$0.checkRunTasks(false);
    }
}
