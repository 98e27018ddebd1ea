package com.apptimize;

// Log tag of the dashboard status messages.
final class LogTag {
    static final String tag = LogTag.class.getSimpleName();

    private LogTag() {
    }
}
