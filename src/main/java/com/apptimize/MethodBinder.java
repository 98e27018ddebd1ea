/*
 * Builder that holds an owner and, after bind, a name and a Method; build joins them with a
 * Dispatcher into a BoundMethod.
 */
package com.apptimize;

import java.lang.reflect.Method;

public class MethodBinder {
    private final Object owner;
    private String name;
    private Method method;

    public MethodBinder(Object owner) {
        this.owner = owner;
    }

    /**
     * Each call replaces the previous name and method, and it returns this for chaining.
     */
    public MethodBinder bind(String name, Method method) {
        this.name = name;
        this.method = method;
        return this;
    }

    BoundMethod build(Dispatcher dispatcher) {
        return new BoundMethod(owner, name, method, dispatcher);
    }
}
