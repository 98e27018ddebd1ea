/*
 * A runnable that reports one test run to a listener, passing the enrolled test's name, its
 * variant name and whether this is the first run. The listener is called on whichever thread
 * executes the runnable.
 */
package com.apptimize;

final class ExperimentRunNotifier extends NamedRunnable {
    final ExperimentManager manager;
    final Apptimize.OnExperimentRunListener listener;
    final EnrolledExperiment test;
    final boolean firstRun;

    ExperimentRunNotifier(ExperimentManager owner, Apptimize.OnExperimentRunListener listener, EnrolledExperiment test, boolean firstRun) {
        manager = owner;
        this.listener = listener;
        this.test = test;
        this.firstRun = firstRun;
    }

    @Override
    public void run() {
        listener.onExperimentRun(test.getTestName(), test.getVariantName(), firstRun);
    }
}
