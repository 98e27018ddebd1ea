/*
 * An EventCounterBuilder whose bind returns the binder type for chaining, and whose build overload
 * delivers each count through the given Dispatcher instead of on the calling thread.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.concurrent.Executor;

public class EventCounterBinder extends EventCounterBuilder {
    public EventCounterBinder(Object target) {
        super(target);
    }

    public EventCounterBinder bind(String key, Method method) {
        withCallback(key, method);
        return this;
    }

    // Counts are delivered on the dispatcher's thread
    public EventCounter build(final Dispatcher dispatcher) {
        return new EventCounter(target, callbacks, new Executor() {
            @Override
            public void execute(Runnable command) {
                dispatcher.execute(command);
            }
        });
    }
}
