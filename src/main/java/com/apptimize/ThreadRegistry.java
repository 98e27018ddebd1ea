package com.apptimize;

/** Orders threads by the id the runtime gave them. */
final class ThreadRegistry {
    private ThreadRegistry() {
    }

    static Long sortKey(Thread thread) {
        return thread.getId();
    }
}
