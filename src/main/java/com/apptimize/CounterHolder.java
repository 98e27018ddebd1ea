package com.apptimize;

/**
 * Holds a counter.
 */
class CounterHolder {

    private int count = 0;
}
