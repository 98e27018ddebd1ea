package com.apptimize;

// A switch read while a walk collects values.
public interface Toggle {
    boolean get();
}
