/*
 * Keeps listeners of any type in a copy-on-write list; addListener is an alias for register, and
 * duplicates are kept.
 */
package com.apptimize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ObserverRegistry {
    private final List<Object> listeners = new CopyOnWriteArrayList<>();

    public void register(Object listener) {
        listeners.add(listener);
    }

    public void addListener(Object listener) {
        register(listener);
    }
}
