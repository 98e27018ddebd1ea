package com.apptimize;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The bound service through which the processes of one app share events, metrics and the leader.
 */
public class ApptimizeService extends Service {
    private MessengerBroadcaster broadcaster;

    @Override
    public void onCreate() {
        super.onCreate();
        // The app's router stays current; a new one only where this process has none
        EventRouter router = EventRouter.current();
        broadcaster = new MessengerBroadcaster(router != null ? router : new EventRouter(false), this,
                ApptimizeInitializer.getInstance(this));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return broadcaster.getMessenger().getBinder();
    }

    @Override
    public void onDestroy() {
        broadcaster.stop();
        super.onDestroy();
    }
}
