/*
 * Queries ConnectivityManager afresh on each call, and isOffline is true only when it can see no
 * connected network.
 */
package com.apptimize;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

// Tells whether the device has a network connection; assumes one when it cannot tell.
class NetworkMonitor {
    private final Context context;

    NetworkMonitor(Context context) {
        // The application context is kept, so a passed Activity is not retained.
        this.context = context.getApplicationContext();
    }

    boolean isOffline() {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                return false;
            }
            NetworkInfo info = manager.getActiveNetworkInfo();
            // No active network counts as offline, and so does one that exists but is not
            // connected.
            return info == null || !info.isConnected();
        } catch (SecurityException e) {
            // A refused permission falls back to online, as a missing service does.
            return false;
        }
    }
}
