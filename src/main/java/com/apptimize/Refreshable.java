/*
 * A contract of four calls: a long checksum and three actions that take no arguments and return
 * nothing.
 */
package com.apptimize;

public interface Refreshable {
    long checksum();

    void flushPending();

    void push();

    void refresh();
}
