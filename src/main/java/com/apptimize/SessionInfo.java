/*
 * Provides a random per-instance id, the system wall clock in milliseconds, and a time conversion
 * that returns its input unchanged.
 */
package com.apptimize;

import java.util.UUID;

public class SessionInfo {
    private final String id = UUID.randomUUID().toString();

    public String getId() {
        return id;
    }

    public long currentTime() {
        return System.currentTimeMillis();
    }

    public long convertTime(long time) {
        return time;
    }
}
