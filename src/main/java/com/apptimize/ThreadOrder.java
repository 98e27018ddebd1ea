package com.apptimize;

/** Orders threads by the id the runtime gave them. */
final class ThreadOrder {
    private ThreadOrder() {
    }

    static Long sortKey(Thread thread) {
        return thread.getId();
    }
}
