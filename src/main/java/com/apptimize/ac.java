package com.apptimize;

/** An entry still to be built and added to a store. */
final class ac {
    private final BaseRecord.Builder<?> builder;

    ac(BaseRecord.Builder<?> builder) {
        this.builder = builder;
    }

    BaseRecord build() {
        return builder.build();
    }
}
