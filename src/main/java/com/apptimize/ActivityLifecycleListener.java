package com.apptimize;

import android.app.Activity;

// Receives the activity lifecycle relayed by ActivityLifecycleDispatcher; a listener overrides what it needs.
interface ActivityLifecycleListener {
    default void onCreated(Activity activity) {
    }

    default void onStarted(Activity activity) {
    }

    default void onResumed(Activity activity) {
    }

    default void onPaused(Activity activity) {
    }

    default void onStopped(Activity activity) {
    }

    default void onSaveState(Activity activity) {
    }

    default void onDestroyed(Activity activity) {
    }
}
