/*
 * Passes its stored Message to the ServiceClient's sendWithRetry when run, so the send happens as
 * a queued task.
 */
package com.apptimize;

import android.os.Message;

class ForwardMessageTask extends NamedRunnable {

    final ServiceClient owner;
    final Message msg;

    ForwardMessageTask(ServiceClient owner, Message msg) {
        this.owner = owner;
        this.msg = msg;
    }

    @Override
    public void run() {
        owner.sendWithRetry(msg);
    }
}
