package com.apptimize;

import java.lang.reflect.Method;

/**
 * Handles reflectively getting, setting, and describing
 * property accessors and mutators.
 */
public interface ReflectiveAccessor<T, V>
{
    T get(V object);
    Class<V> getValueClass();
    void set(V object, T value);

    Method getMethod() throws NoSuchMethodException;
}
