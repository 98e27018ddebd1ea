package com.apptimize;

import android.os.Message;

class ForwardMessageTaskC extends NamedRunnable {

    final ServiceClient owner;
    final Message msg;

    ForwardMessageTaskC(ServiceClient owner, Message msg) {
        this.owner = owner;
        this.msg = msg;
    }

    @Override
    public void run() {
        owner.sendWithRetry(msg);
    }
}
