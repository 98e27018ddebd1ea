/*
 * Calls stop on the Manager when run, so a stop can be queued as a task.
 */
package com.apptimize;

class ProcessStopTask extends NamedRunnable {

    final Manager owner;

    ProcessStopTask(Manager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.stop();
    }
}
