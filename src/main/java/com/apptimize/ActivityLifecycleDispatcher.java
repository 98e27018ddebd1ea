/*
 * Fans out each Android activity lifecycle callback to every listener in the initializer's
 * listeners collection, calling them in that collection's iteration order and passing only the
 * Activity. After each listener returns, SessionState.stopEarly is checked, and when it is set the
 * remaining listeners are skipped for that one event.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

class ActivityLifecycleDispatcher implements Application.ActivityLifecycleCallbacks {
    /**
     * Only its listeners collection is read, and it is read afresh on every callback, so listeners
     * later added to or removed from it take part in later events.
     */
    final ApptimizeInitializer initializer;

    ActivityLifecycleDispatcher(ApptimizeInitializer initializer, ApptimizeInitializerCallback callback) {
        this(initializer);
    }

    private ActivityLifecycleDispatcher(ApptimizeInitializer apptimizeInitializer) {
        this.initializer = apptimizeInitializer;
    }

    public void onActivityCreated(Activity activity, Bundle bundle) {
        for (ActivityLifecycleListener listener : this.initializer.listeners) {
            listener.onCreated(activity);
            // Checked after the call, so the listener just invoked has already run in full; only
            // the listeners after it miss this event.
            if (SessionState.stopEarly) {
                return;
            }
        }
    }

    public void onActivityStarted(Activity activity) {
        for (ActivityLifecycleListener listener : this.initializer.listeners) {
            listener.onStarted(activity);
            if (SessionState.stopEarly) {
                return;
            }
        }
    }

    public void onActivityResumed(Activity activity) {
        for (ActivityLifecycleListener listener : this.initializer.listeners) {
            listener.onResumed(activity);
            if (SessionState.stopEarly) {
                return;
            }
        }
    }

    public void onActivityPaused(Activity activity) {
        for (ActivityLifecycleListener listener : this.initializer.listeners) {
            listener.onPaused(activity);
            if (SessionState.stopEarly) {
                return;
            }
        }
    }

    public void onActivityStopped(Activity activity) {
        for (ActivityLifecycleListener listener : this.initializer.listeners) {
            listener.onStopped(activity);
            if (SessionState.stopEarly) {
                return;
            }
        }
    }

    /**
     * The outgoing state Bundle is not passed on; listeners get only the Activity.
     */
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        for (ActivityLifecycleListener listener : this.initializer.listeners) {
            listener.onSaveState(activity);
            if (SessionState.stopEarly) {
                return;
            }
        }
    }

    public void onActivityDestroyed(Activity activity) {
        for (ActivityLifecycleListener listener : this.initializer.listeners) {
            listener.onDestroyed(activity);
            if (SessionState.stopEarly) {
                return;
            }
        }
    }
}
