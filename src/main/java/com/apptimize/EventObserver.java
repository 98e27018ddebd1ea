package com.apptimize;

import java.util.Map;

// Mirrors the events the app tracks to the live dashboard session.
class EventObserver implements TrackingListener {
    final DashboardClient owner;

    EventObserver(DashboardClient owner) {
        this.owner = owner;
    }

    @Override
    public void onEventTracked(String eventName, EventType type, Map<String, Object> params) {
        if (owner.isReady()) {
            owner.sendEvent(eventName, type, params);
        }
    }

    @Override
    public void onTestAccessed(long testId) {
        // The live session shows tracked events only.
    }
}
