/*
 * Concrete StringBuilderBase whose self() returns this for fluent chaining.
 */
package com.apptimize;

final class StringBuilderImpl extends StringBuilderBase<StringBuilderImpl> {
    StringBuilderImpl(EventTypes type) {
        super(type);
    }

    @Override
    StringBuilderImpl self() {
        return this;
    }
}
