/*
 * Holds two flags, enabled and forced, set once at construction and read through the getters.
 */
package com.apptimize;

public class ConsentGate {
    private final boolean enabled;
    private final boolean forced;

    public ConsentGate(boolean enabled, boolean forced) {
        this.enabled = enabled;
        this.forced = forced;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isForced() {
        return forced;
    }
}
