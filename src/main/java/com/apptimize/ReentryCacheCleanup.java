package com.apptimize;

// Runs when the SDK stops: drops the detector's stack cache and stops further caching.
class ReentryCacheCleanup extends Clock {
    final ReentryDetector owner;

    ReentryCacheCleanup(ReentryDetector owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        synchronized (owner) {
            owner.stackCache = null;
        }
    }
}
