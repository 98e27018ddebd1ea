/*
 * Pairs a Manager with a current callback and a done flag that starts false.
 */
package com.apptimize;

class CallbackHolder {
    final Manager manager;
    NamedRunnable callback = null;
    boolean done = false;

    CallbackHolder(Manager man, NamedRunnable start) {
        this.manager = man;
        this.callback = start;
    }
}
