/*
 * A runnable that calls onExperimentsProcessed on each listener, in list order. A throw from one
 * listener stops the calls to the listeners after it.
 */
package com.apptimize;

import java.util.List;

final class ExperimentsProcessedNotifier extends NamedRunnable {
    final ExperimentManager manager;
    final List<Apptimize.OnExperimentsProcessedListener> listeners;

    ExperimentsProcessedNotifier(ExperimentManager owner, List<Apptimize.OnExperimentsProcessedListener> listeners) {
        manager = owner;
        this.listeners = listeners;
    }

    @Override
    public void run() {
        for (Apptimize.OnExperimentsProcessedListener listener : listeners) {
            listener.onExperimentsProcessed();
        }
    }
}
