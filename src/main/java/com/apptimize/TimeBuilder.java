package com.apptimize;

/** Builds a {@link TimestampRecord}: a span from a start to an end time. */
abstract class TimeBuilder<T extends TimeBuilder<T>> extends BaseRecord.Builder<T> {
    private long startTime;
    private long endTime;

    TimeBuilder(EventTypes type) {
        super(type);
    }

    long getStartTime() {
        return startTime;
    }

    long getEndTime() {
        return endTime;
    }

    @Override
    TimestampRecord build() {
        return new TimestampRecord(this);
    }
}
