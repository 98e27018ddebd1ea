/*
 * Concrete KeyBuilder whose self() returns this, closing the self-typed generic chain.
 */
package com.apptimize;

final class KeyBuilderImpl extends KeyBuilder<KeyBuilderImpl> {
    KeyBuilderImpl(EventTypes type) {
        super(type);
    }

    @Override
    KeyBuilderImpl self() {
        return this;
    }
}
