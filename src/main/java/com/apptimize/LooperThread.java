/*
 * Runs a thread that prepares its own Android Looper, publishes it, and then loops on messages.
 * Other threads call awaitLooper to block until that looper exists, and then post work to it.
 */
package com.apptimize;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;

class LooperThread extends Thread {
    private Looper looper;
    final ThreadHost threadHost;
    private final CountDownLatch ready = new CountDownLatch(1);

    LooperThread(ThreadHost threadHost) {
        this.threadHost = threadHost;
    }

    public Looper awaitLooper() {
        try {
            this.ready.await();
        } catch (InterruptedException e) {
            // An interrupt while waiting gives null, so callers must handle a missing looper.
            return null;
        }
        Looper localLooper = this.looper;
        return localLooper;
    }

    @Override
    public void run() {
        Looper.prepare();
        this.looper = Looper.myLooper();
        // The count goes down only after the looper field is set. The latch makes that write
        // visible, so a waiter that returns normally never sees null.
        this.ready.countDown();
        Looper.loop();
    }
}
