/*
 * Gives a session a random UUID id and records its start time from the time source, which can be
 * set only once; a second setTimeSource throws IllegalStateException, and the start stays 0 until
 * the first.
 */
package com.apptimize;

import java.util.UUID;

public class SessionConfig {
    private final String sessionId = UUID.randomUUID().toString();
    private TimeSource timeSource;
    private long sessionStart;

    public synchronized void setTimeSource(TimeSource timeSource) {
        if (this.timeSource != null) {
            throw new IllegalStateException(SessionConfig.class.getSimpleName());
        }
        this.timeSource = timeSource;
        this.sessionStart = timeSource.currentTimeMillis();
    }

    public String getSessionId() {
        return sessionId;
    }

    public synchronized long getSessionStart() {
        return sessionStart;
    }
}
