package com.apptimize;

class Sdk {
    static int maxEntries = 50;

    static String b(NamedRunnable runnable) {
        return runnable.getClass().getSimpleName();
    }
}
