/*
 * Handles the service's replies on the given looper's thread: each message goes to a new
 * ConfigMessageTask that runs at once, and handleUnknown passes a message on to Handler's default
 * handling.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

// Receives the service's replies to a client
final class ConfigReplyHandler extends Handler {
    final ServiceClient owner;

    ConfigReplyHandler(ServiceClient owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        new ConfigMessageTask(this, msg).run();
    }

    void handleUnknown(Message msg) {
        super.handleMessage(msg);
    }
}
