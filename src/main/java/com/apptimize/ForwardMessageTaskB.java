package com.apptimize;

import android.os.Message;

class ForwardMessageTaskB extends NamedRunnable {

    final ServiceClient owner;
    final Message msg;

    ForwardMessageTaskB(ServiceClient owner, Message msg) {
        this.owner = owner;
        this.msg = msg;
    }

    @Override
    public void run() {
        owner.sendWithRetry(msg);
    }
}
