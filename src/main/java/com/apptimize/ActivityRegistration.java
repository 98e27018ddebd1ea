package com.apptimize;

import android.app.Activity;

// Replays the lifecycle of the activity that was already in front when ApptimizeInitializer
// registered its callbacks, so the listeners see it like any later activity.
class ActivityRegistration extends NamedRunnable {
    final ApptimizeInitializer owner;
    final ActivityLifecycleDispatcher dispatcher;
    final Activity activity;

    ActivityRegistration(ApptimizeInitializer owner, ActivityLifecycleDispatcher dispatcher, Activity activity) {
        this.owner = owner;
        this.dispatcher = dispatcher;
        this.activity = activity;
    }

    @Override
    public void run() {
        dispatcher.onActivityCreated(activity, null);
        dispatcher.onActivityStarted(activity);
        dispatcher.onActivityResumed(activity);
    }
}
