/*
 * The lock guards current and pending: onResumed records the activity and posts a dispatch task
 * that drains pending through runPending, while onPaused clears current only when the paused
 * activity is the recorded one, so a late pause of an older activity cannot erase a newer one.
 */
package com.apptimize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

// Runs view work on the main thread against the activity in front. Work asked for while
// no activity is resumed waits for the next one.
class ActivityScheduler implements ActivityLifecycleListener {
    /**
     * Every runner posted here executes on the main thread.
     */
    static final Handler executor = new Handler(Looper.getMainLooper());

    private WeakReference<Activity> current = new WeakReference<Activity>(null);
    private final List<ActivityCallback> pending = new ArrayList<ActivityCallback>();
    private final Map<View, ViewListener> observers = new WeakHashMap<View, ViewListener>();

    /**
     * The post happens outside the lock, bound to the activity read under it, even if that
     * activity is paused before the runner executes.
     */
    void schedule(ActivityCallback callback) {
        final Activity activity;
        synchronized (this) {
            activity = current.get();
            if (activity == null) {
                pending.add(callback);
                return;
            }
        }
        executor.post(new ActivityTaskRunner(this, callback, activity));
    }

    // runs the task after the current main-thread message
    void post(NamedRunnable task) {
        executor.post(new DeferredRunTask(this, task));
    }

    void observe(View view, ViewListener listener) {
        // A view keeps at most one listener from here: the replaced one is detached first, so
        // repeated calls do not stack listeners.
        final ViewListener old = observers.put(view, listener);
        if (old != null) {
            view.removeOnLayoutChangeListener(old);
        }
        view.addOnLayoutChangeListener(listener);
    }

    // views are changed on the main thread only
    void beforeApply() {
        if (!DeviceInfo.isMainThread()) {
            throw new IllegalStateException();
        }
    }

    // views are read on the main thread only
    void beforeDescribe() {
        if (!DeviceInfo.isMainThread()) {
            throw new IllegalStateException();
        }
    }

    void runPending(Activity activity) {
        final List<ActivityCallback> toRun;
        synchronized (this) {
            // A dispatch for an activity since paused or replaced does nothing; pending stays for
            // the next resume.
            if (current.get() != activity) {
                return;
            }
            // Copied and cleared under the lock, then run outside it, so a callback that schedules
            // more work never touches the list being iterated.
            toRun = new ArrayList<ActivityCallback>(pending);
            pending.clear();
        }
        for (ActivityCallback callback : toRun) {
            new ActivityTaskRunner(this, callback, activity).run();
        }
    }

    @Override
    public void onResumed(Activity activity) {
        synchronized (this) {
            current = new WeakReference<Activity>(activity);
        }
        executor.post(new ActivityDispatchTask(this, activity));
    }

    @Override
    public void onPaused(Activity activity) {
        synchronized (this) {
            if (current.get() == activity) {
                current = new WeakReference<Activity>(null);
            }
        }
    }
}
