package com.apptimize;

/** The store that takes built entries: they wait in the event flusher until it writes them. */
final class FlushingEntryStore {
    private final EventFlusher flusher;

    FlushingEntryStore(EventFlusher flusher) {
        this.flusher = flusher;
    }

    void add(BaseRecord entry) {
        flusher.addEvent(entry);
    }
}
