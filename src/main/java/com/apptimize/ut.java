package com.apptimize;

/** The store that takes built entries: they wait in the event flusher until it writes them. */
final class ut {
    private final EventFlusher flusher;

    ut(EventFlusher flusher) {
        this.flusher = flusher;
    }

    void add(BaseRecord entry) {
        flusher.addEvent(entry);
    }
}
