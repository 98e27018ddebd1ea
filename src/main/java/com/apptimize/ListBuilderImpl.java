/*
 * Concrete ListBuilder whose self() returns this, closing the self-typed generic chain.
 */
package com.apptimize;

final class ListBuilderImpl extends ListBuilder<ListBuilderImpl> {
    ListBuilderImpl(EventTypes type) {
        super(type);
    }

    @Override
    ListBuilderImpl self() {
        return this;
    }
}
