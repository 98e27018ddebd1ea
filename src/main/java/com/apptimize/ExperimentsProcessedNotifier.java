package com.apptimize;

import java.util.List;

final class ExperimentsProcessedNotifier extends NamedRunnable {
    final ExperimentManager this$0;
    final List<Apptimize.OnExperimentsProcessedListener> listeners;

    ExperimentsProcessedNotifier(ExperimentManager owner, List<Apptimize.OnExperimentsProcessedListener> listeners) {
        this$0 = owner;
        this.listeners = listeners;
    }

    @Override
    public void run() {
        for (Apptimize.OnExperimentsProcessedListener listener : listeners) {
            listener.onExperimentsProcessed();
        }
    }
}
