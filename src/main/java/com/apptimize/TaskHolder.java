/*
 * Pairs a task with a volatile cancelled flag that other threads see promptly.
 */
package com.apptimize;

class TaskHolder {
    public volatile boolean cancelled = false;
    public NamedRunnable task;
    TaskHolder(NamedRunnable r) {
        this.task = r;
    }
}
