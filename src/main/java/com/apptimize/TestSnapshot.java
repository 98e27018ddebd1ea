package com.apptimize;

// Test, variant and cycle of one enrollment, as sent with events
public final class TestSnapshot {
    final long testId;
    final long variantId;
    final long cycle;

    TestSnapshot(long testId, long variantId, long cycle) {
        this.testId = testId;
        this.variantId = variantId;
        this.cycle = cycle;
    }

    long[] toArray() {
        return new long[]{testId, variantId, cycle};
    }
}
