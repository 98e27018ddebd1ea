package com.apptimize;

import android.os.Message;

// Sends the shutdown to the service, then forgets the connection
class SendShutdownTask extends NamedRunnable {
    final ServiceClient owner;
    final Message msg;

    SendShutdownTask(ServiceClient owner, Message msg) {
        this.owner = owner;
        this.msg = msg;
    }

    @Override
    public void run() {
        owner.sendWithRetry(msg);
        owner.resetConnection();
    }
}
