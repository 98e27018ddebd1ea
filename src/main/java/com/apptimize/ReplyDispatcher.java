/*
 * A Handler on the given looper that turns each incoming message into a MessageDispatchTask and
 * runs it at once; handleUnknown lets that task fall back to the base Handler's handling.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

// Receives the clients' messages in the service
final class ReplyDispatcher extends Handler {
    final MessengerBroadcaster service;

    ReplyDispatcher(MessengerBroadcaster service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        new MessageDispatchTask(this, msg).run();
    }

    void handleUnknown(Message msg) {
        super.handleMessage(msg);
    }
}
