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

    static void _access$401(ReplyDispatcher dispatcher, Message msg) {
        dispatcher.handleUnknown(msg);
    }

    private void handleUnknown(Message msg) {
        super.handleMessage(msg);
    }
}
