package com.apptimize;

// Where the enrolled state is read from
public class InitParams {
    private final ConfigSource source;

    public InitParams(ConfigSource source) {
        this.source = source;
    }

    public ConfigSource getSource() {
        return source;
    }
}
