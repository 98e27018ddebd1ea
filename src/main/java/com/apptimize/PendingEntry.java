package com.apptimize;

/** An entry still to be built and added to a store. */
final class PendingEntry {
    private final BaseRecord.Builder<?> builder;

    PendingEntry(BaseRecord.Builder<?> builder) {
        this.builder = builder;
    }

    BaseRecord build() {
        return builder.build();
    }
}
