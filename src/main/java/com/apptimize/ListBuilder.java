/*
 * Self-typed record builder that collects AttributeMap sessions in a list, and build() hands this
 * builder to a new SessionListRecord.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/** Builds a {@link SessionListRecord}. */
abstract class ListBuilder<T extends ListBuilder<T>> extends BaseRecord.Builder<T> {
    private final List<AttributeMap> sessions = new ArrayList<>();

    ListBuilder(EventTypes type) {
        super(type);
    }

    List<AttributeMap> getSessions() {
        // Returns the live list, so callers add sessions by changing it directly.
        return sessions;
    }

    @Override
    SessionListRecord build() {
        return new SessionListRecord(this);
    }
}
