package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A record the SDK keeps until it is persisted and sent: its type, the time it was made and,
 * written by each subclass, its own fields.
 */
abstract class BaseRecord {
    static int counter;
    static int loopFlag;
    static int state;

    static final String TYPE_KEY = "type";
    static final String TIME_KEY = "time";

    private final EventTypes type;
    private final long timestamp;

    protected BaseRecord(Builder<?> builder) {
        this.type = builder.type;
        this.timestamp = builder.timestamp;
    }

    EventTypes getType() {
        return type;
    }

    /** Writes every field of the record. */
    protected abstract void writeFields(JSONObject to) throws JSONException;

    /** Writes the fields that identify the record. */
    protected void writeIdFields(JSONObject to) throws JSONException {
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(TYPE_KEY, type.name());
        json.put(TIME_KEY, timestamp);
        writeFields(json);
        return json;
    }

    /** Base of the record builders; T is the concrete builder, returned by the setters. */
    abstract static class Builder<T extends Builder<T>> {
        final EventTypes type;
        long timestamp = System.currentTimeMillis();

        Builder(EventTypes type) {
            this.type = type;
        }

        abstract T self();

        abstract BaseRecord build();
    }
}
