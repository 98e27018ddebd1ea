/*
 * Builder for StringValueRecord holding one text field; build hands the builder itself to the
 * record's constructor.
 */
package com.apptimize;

/** Builds a {@link StringValueRecord}. */
abstract class StringBuilderBase<T extends StringBuilderBase<T>> extends BaseRecord.Builder<T> {
    private String text;

    StringBuilderBase(EventTypes type) {
        super(type);
    }

    String getText() {
        return text;
    }

    @Override
    StringValueRecord build() {
        return new StringValueRecord(this);
    }
}
