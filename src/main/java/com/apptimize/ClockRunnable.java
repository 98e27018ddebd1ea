package com.apptimize;

final class ClockRunnable implements Runnable {
    final Clock runnable;

    ClockRunnable(Clock runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        TaskRunner.run(NetworkSetup.logTag, runnable);
    }
}
