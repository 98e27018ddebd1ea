/*
 * Adapts a Clock to Runnable by handing it to ThreadRunner.execute.
 */
package com.apptimize;

final class ClockRunnable implements Runnable {
    final Clock runnable;

    ClockRunnable(Clock runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        ThreadRunner.execute(DeviceInfo.logTag, runnable);
    }
}
