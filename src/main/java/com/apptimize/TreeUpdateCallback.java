/*
 * On each tick, asks the activity tracker to check and run its tasks, passing false; the tag
 * argument only selects the package constructor.
 */
package com.apptimize;

class TreeUpdateCallback implements TaskCallback {
    final ActivityTracker tracker;

    TreeUpdateCallback(ActivityTracker activityTracker, TreeUpdateCallbackTag callback) {
        this(activityTracker);
    }

    private TreeUpdateCallback(ActivityTracker activityTracker) {
        this.tracker = activityTracker;
    }

    @Override
    public void onTick() {
        this.tracker.checkRunTasks(false);
    }
}
