/*
 * The concrete TimeBuilder; self returns this instance, fixing the type parameter.
 */
package com.apptimize;

final class TimeBuilderImpl extends TimeBuilder<TimeBuilderImpl> {
    TimeBuilderImpl(EventTypes type) {
        super(type);
    }

    @Override
    TimeBuilderImpl self() {
        return this;
    }
}
