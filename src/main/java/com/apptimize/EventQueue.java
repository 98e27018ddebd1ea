package com.apptimize;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

// A bounded FIFO: when full, the oldest item makes room for the newest.
class EventQueue<T> {
    private final int capacity;
    private final ArrayDeque<T> items = new ArrayDeque<>();

    EventQueue(int capacity) {
        this.capacity = capacity;
    }

    synchronized void add(T item) {
        if (items.size() >= capacity) {
            items.pollFirst();
        }
        items.addLast(item);
    }

    // Returns the items and empties the queue.
    synchronized List<T> drain() {
        List<T> all = new ArrayList<>(items);
        items.clear();
        return all;
    }

    // Returns a copy of the items and keeps them.
    synchronized List<T> getAll() {
        return new ArrayList<>(items);
    }
}
