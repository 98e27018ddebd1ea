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

    static void _access$801(ConfigReplyHandler handler, Message msg) {
        handler.handleUnknown(msg);
    }

    private void handleUnknown(Message msg) {
        super.handleMessage(msg);
    }
}
