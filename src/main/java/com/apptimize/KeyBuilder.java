/*
 * Self-typed record builder: build() hands this builder to a new KeyedStringRecord, and getName()
 * exposes the held name within the package.
 */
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

    @Override
    KeyedStringRecord build() {
        return new KeyedStringRecord(this);
    }
}
