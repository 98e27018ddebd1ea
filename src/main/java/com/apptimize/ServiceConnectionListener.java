/*
 * Bridges binding callbacks to the ServiceClient: on connect it wraps the binder in a Messenger,
 * stores it on the client and sends the registration; on disconnect it resets the client's
 * connection.
 */
package com.apptimize;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

final class ServiceConnectionListener implements ServiceConnection {
    final ServiceClient owner;

    ServiceConnectionListener(ServiceClient owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        owner.remoteMessenger = new Messenger(binder);
        owner.sendRegistration();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        owner.resetConnection();
    }
}
