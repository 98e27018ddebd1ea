package com.apptimize;

import android.os.Handler;
import android.os.Looper;

// Runs a task on the handler's thread: at once when already there, else posted.
// A failing task is logged so it cannot take the looper down.
class TaskDispatcher {
    private static final String TAG = TaskDispatcher.class.getSimpleName();

    static void dispatch(Handler handler, NamedRunnable task) {
        if (handler.getLooper() != Looper.myLooper()) {
            handler.post(task);
            return;
        }
        try {
            task.run();
        } catch (RuntimeException e) {
            Logger.errorAlwaysThrowable(TAG, task.getName(), e);
        }
    }
}
