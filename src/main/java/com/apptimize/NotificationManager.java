package com.apptimize;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

// Collects listener notifications and delivers them together on the main thread
final class NotificationManager {
    private final List<Runnable> pending = new ArrayList<>();
    private boolean scheduled;

    synchronized void post(Runnable notification) {
        pending.add(notification);
        if (!scheduled) {
            scheduled = true;
            new Handler(Looper.getMainLooper()).post(new ManagerRunTask(this));
        }
    }

    void process() {
        List<Runnable> batch;
        synchronized (this) {
            batch = new ArrayList<>(pending);
            pending.clear();
            scheduled = false;
        }
        for (Runnable notification : batch) {
            notification.run();
        }
    }
}
