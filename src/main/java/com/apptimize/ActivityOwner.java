/*
 * Queues a NestedActivityRelay through the scheduler, which holds it until an activity is resumed.
 */
package com.apptimize;

class ActivityOwner extends NamedRunnable {
    final ActivityHost host;

    ActivityOwner(ActivityHost host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.tracker.scheduler.schedule(new NestedActivityRelay(this));
    }
}
