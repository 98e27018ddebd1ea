package com.apptimize;

import org.json.JSONObject;

// An event the dashboard sent inside a config group, to be reported back once the group is applied.
class PendingEvent {
    static final String KEY_TIMESTAMP = "timestamp";

    private final JSONObject json;

    public PendingEvent(JSONObject json) {
        this.json = json;
    }

    Long getTimestamp() {
        return json.has(KEY_TIMESTAMP) ? json.optLong(KEY_TIMESTAMP) : null;
    }

    JSONObject toJson() {
        return json;
    }
}
