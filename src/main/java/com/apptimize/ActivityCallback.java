package com.apptimize;

import android.app.Activity;

// A piece of work that needs the activity in front; run by ActivityScheduler on the main thread.
abstract class ActivityCallback {
    public abstract void run(Activity activity);
}
