package com.apptimize;

import java.util.Date;

/**
 * A marker file's contents and the time it was last written.
 */
public class Store {
    private final String details;
    private final Date timestamp;

    Store(String details, Date timestamp) {
        this.details = details;
        this.timestamp = timestamp;
    }

    public String getDetails() {
        return details;
    }

    public Date getTimestamp() {
        return timestamp;
    }
}
