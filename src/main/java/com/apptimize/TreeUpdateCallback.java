package com.apptimize;

class TreeUpdateCallback implements TaskCallback {
    final ActivityTracker this$0;

    TreeUpdateCallback(ActivityTracker activityTracker, TreeUpdateCallbackTag callback) {
        this(activityTracker);
    }

    private TreeUpdateCallback(ActivityTracker activityTracker) {
        this.this$0 = activityTracker;
    }

    @Override
    public void onTick() {
        this.this$0.checkRunTasks(false);
    }
}
