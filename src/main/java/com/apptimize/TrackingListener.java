/*
 * Callbacks for a tracked event with its type and parameters, and for an accessed test.
 */
package com.apptimize;

import java.util.Map;

public interface TrackingListener {
    void onEventTracked(String eventName, EventType type, Map<String, Object> params);

    void onTestAccessed(long testId);
}
