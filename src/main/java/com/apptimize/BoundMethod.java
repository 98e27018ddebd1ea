/*
 * Links a named method on an owner object to the event router. Outgoing changes go to the router's
 * current client with the owner's checksum, and apply runs the method with received arguments on
 * the dispatcher. The constructor registers the instance under its name, so creating one makes it
 * reachable by name.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * A store's method bound under a name: changes are announced to the other processes with the store's checksum,
 * and run on the dispatcher when another process announces one.
 */
final class BoundMethod {
    private final Object owner;
    private final String name;
    private final Method method;
    private final Dispatcher dispatcher;

    BoundMethod(Object owner, String name, Method method, Dispatcher dispatcher) {
        this.owner = owner;
        this.name = name;
        this.method = method;
        this.dispatcher = dispatcher;
        EventRouter.register(name, this);
    }

    Refreshable getOwner() {
        return (Refreshable) owner;
    }

    long computeHash(String event, Object[] arguments) {
        // Owners that are not Refreshable always report a checksum of 0; the event and arguments
        // do not affect the result.
        return owner instanceof Refreshable ? ((Refreshable) owner).checksum() : 0L;
    }

    void post(String event, long checksum, Object[] arguments) {
        // With no current router or client, the post is dropped silently.
        ClientBase client = client();
        if (client != null) {
            client.sendEvent(name, event, checksum, arguments);
        }
    }

    void postLocal(String event, long checksum, Map<Object, Object> fields) {
        post(event, checksum, new Object[]{new java.util.HashMap<>(fields)});
    }

    void sync(long checksum) {
        ClientBase client = client();
        if (client != null) {
            client.sendMetric(name, "", checksum, new Object[0]);
        }
    }

    // Runs the bound method with arguments that another process sent
    void apply(final Object[] arguments) {
        dispatcher.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // setAccessible lets the call reach non-public methods. Failures of the call
                    // are logged, not rethrown, so they do not propagate to the dispatcher.
                    method.setAccessible(true);
                    method.invoke(owner, arguments);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    Logger.errorThrowable(name, method.getName(), e);
                }
            }
        });
    }

    private static ClientBase client() {
        EventRouter router = EventRouter.current();
        return router == null ? null : router.getClient();
    }
}
