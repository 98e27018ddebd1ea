package com.apptimize;

import android.os.Message;

class ForwardMessageTaskD extends NamedRunnable {

    final ServiceClient owner;
    final Message msg;

    ForwardMessageTaskD(ServiceClient owner, Message msg) {
        this.owner = owner;
        this.msg = msg;
    }

    @Override
    public void run() {
        owner.sendWithRetry(msg);
    }
}
