/*
 * Wall-clock milliseconds from System.currentTimeMillis, behind an overridable instance method.
 */
package com.apptimize;

public class TimeSource {
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
