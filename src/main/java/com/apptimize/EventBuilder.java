/*
 * A self-typed builder: each setter returns self(), so chained calls keep the subclass type. build
 * hands this builder to EventRecord's constructor, which can read the name, key and properties
 * through the getters.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/** Builds an {@link EventRecord}: a named event of an {@link EventType} with its properties. */
abstract class EventBuilder<T extends EventBuilder<T>> extends BaseRecord.Builder<T> {
    private String eventName;
    private EventType key;
    private final Map<String, Object> properties = new HashMap<>();

    EventBuilder(EventTypes type) {
        super(type);
    }

    String getEventName() {
        return eventName;
    }

    EventType getKey() {
        return key;
    }

    Map<String, Object> getProperties() {
        return properties;
    }

    T setEventName(String eventName) {
        this.eventName = eventName;
        return self();
    }

    T setKey(EventType key) {
        this.key = key;
        return self();
    }

    /**
     * Replaces rather than merges: earlier properties are cleared first, and null leaves the map
     * empty. Entries are copied into the builder's own map, so later changes to the caller's map
     * are not seen.
     */
    T setProperties(Map<String, ?> properties) {
        this.properties.clear();
        if (properties != null) {
            this.properties.putAll(properties);
        }
        return self();
    }

    @Override
    EventRecord build() {
        return new EventRecord(this);
    }
}
