/*
 * A builder base that holds one int. setValue returns the concrete builder through self so that
 * calls can chain, and build makes an IntValueRecord from this builder.
 */
package com.apptimize;

/** Builds an {@link IntValueRecord}. */
abstract class IntBuilder<T extends IntBuilder<T>> extends BaseRecord.Builder<T> {
    private int value;

    IntBuilder(EventTypes type) {
        super(type);
    }

    int getValue() {
        return value;
    }

    T setValue(int value) {
        this.value = value;
        return self();
    }

    @Override
    IntValueRecord build() {
        return new IntValueRecord(this);
    }
}
