/*
 * A static maxEntries of 50, and a helper that gives a runnable's simple class name.
 */
package com.apptimize;

class Sdk {
    static int maxEntries = 50;

    static String nameOf(NamedRunnable runnable) {
        return runnable.getClass().getSimpleName();
    }
}
