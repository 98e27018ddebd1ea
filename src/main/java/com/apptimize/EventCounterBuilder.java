/*
 * Collects key-to-method bindings for one target and builds an EventCounter from them. Binding a
 * key again replaces its method. The counter copies the map, so bindings added after build do not
 * reach it.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public class EventCounterBuilder {
    final Object target;
    final Map<String, Method> callbacks = new HashMap<>();

    public EventCounterBuilder(Object target) {
        this.target = target;
    }

    public EventCounterBuilder withCallback(String key, Method method) {
        callbacks.put(key, method);
        return this;
    }

    // Counts are delivered on the calling thread
    public EventCounter build(ApptimizeOptions options) {
        return new EventCounter(target, callbacks, new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }
}
