/*
 * The concrete int builder; self returns this, which closes the generic chain.
 */
package com.apptimize;

final class IntBuilderImpl extends IntBuilder<IntBuilderImpl> {
    IntBuilderImpl(EventTypes type) {
        super(type);
    }

    @Override
    IntBuilderImpl self() {
        return this;
    }
}
