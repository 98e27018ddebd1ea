/*
 * When run, queues an ApptimizeFlushTask through Manager.schedule and passes itself as that task's
 * scheduleTask.
 */
package com.apptimize;

final class ScheduleFlushTask extends NamedRunnable {

    @Override
    public void run() {
        Manager.schedule(new ApptimizeFlushTask(this));
    }
}
