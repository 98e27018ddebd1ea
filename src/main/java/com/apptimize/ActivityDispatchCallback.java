package com.apptimize;

class ActivityDispatchCallback extends NamedRunnable {
    final ActivityDispatchTask owner;

    ActivityDispatchCallback(ActivityDispatchTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ActivityScheduler.access$000(owner.owner, owner.expectedActivity);
    }
}
