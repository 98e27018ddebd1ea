/*
 * Records the running thread as the Manager's thread, releases the latch, then enters the
 * Manager's run loop on that thread.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;

class ThreadStartTask extends NamedRunnable {

    final Manager owner;
    final CountDownLatch threadConditionLatch;

    ThreadStartTask(Manager owner, CountDownLatch threadConditionLatch) {
        this.owner = owner;
        this.threadConditionLatch = threadConditionLatch;
    }

    @Override
    public void run() {
        // threadId and threadStarted are set before countDown. A thread waiting on the latch
        // therefore sees both values once await returns.
        owner.threadId = Thread.currentThread().getId();

        owner.threadStarted = true;
        threadConditionLatch.countDown();

        owner.runLoop();
    }
}
