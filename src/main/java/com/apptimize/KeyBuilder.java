package com.apptimize;

/** Builds a {@link KeyedStringRecord}. */
abstract class KeyBuilder<T extends KeyBuilder<T>> extends BaseRecord.Builder<T> {
    private String name;

    KeyBuilder(EventTypes type) {
        super(type);
    }

    String getName() {
        return name;
    }

    T setName(String name) {
        this.name = name;
        return self();
    }

    @Override
    KeyedStringRecord build() {
        return new KeyedStringRecord(this);
    }
}
