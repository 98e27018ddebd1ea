/*
 * Concrete SetBuilder whose self() returns this, fixing the generic builder type.
 */
package com.apptimize;

final class SetBuilderImpl extends SetBuilder<SetBuilderImpl> {
    SetBuilderImpl(EventTypes type) {
        super(type);
    }

    @Override
    SetBuilderImpl self() {
        return this;
    }
}
