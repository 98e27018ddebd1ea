/*
 * Abstract base for values that subclasses compute on demand, with two static fields shared by
 * every subclass and instance.
 */
package com.apptimize;

abstract class DebugFlags<T> {
    static boolean enabled;
    static int mode;

    public abstract T compute();
}
