package com.apptimize;

public enum EventType {
    METRIC("metric", "m"),
    LINK("link", "l"),
    DEEPLINK("deeplink", "d"),
    INTERNAL("internal", "i"),
    UNCOUNTED("uncounted", "u");

    private final String key;
    private final String prefix;

    EventType(String key, String prefix) {
        this.key = key;
        this.prefix = prefix;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name();
    }

    // Prefix of the metric name an event of this type is counted under
    public String getV3Prefix() {
        return prefix + "/";
    }
}
