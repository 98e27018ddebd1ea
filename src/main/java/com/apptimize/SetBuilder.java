package com.apptimize;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Builds a {@link LongSetRecord}: a set of ids and the exposures that go with them. */
abstract class SetBuilder<T extends SetBuilder<T>> extends BaseRecord.Builder<T> {
    private final Set<Long> ids = new HashSet<>();
    private final List<Exposure> records = new ArrayList<>();

    SetBuilder(EventTypes type) {
        super(type);
    }

    Set<Long> getIds() {
        return ids;
    }

    List<Exposure> getRecords() {
        return records;
    }

    @Override
    LongSetRecord build() {
        return new LongSetRecord(this);
    }
}
