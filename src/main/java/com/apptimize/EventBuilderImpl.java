/*
 * The concrete EventBuilder, whose self() returns this so that setter chains end in
 * EventBuilderImpl.
 */
package com.apptimize;

final class EventBuilderImpl extends EventBuilder<EventBuilderImpl> {
    EventBuilderImpl(EventTypes type) {
        super(type);
    }

    @Override
    EventBuilderImpl self() {
        return this;
    }
}
