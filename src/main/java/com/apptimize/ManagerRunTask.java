/*
 * Calls the NotificationManager's process method when run, so processing can be queued as a task.
 */
package com.apptimize;

class ManagerRunTask extends NamedRunnable {

    final NotificationManager owner;

    ManagerRunTask(NotificationManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.process();
    }
}
