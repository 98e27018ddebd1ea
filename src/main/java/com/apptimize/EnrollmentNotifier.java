/*
 * A runnable that passes one test's info to one enrollment listener when it runs; the listener is
 * called on whatever thread runs it, and the ExperimentManager it came from is kept alongside.
 */
package com.apptimize;

final class EnrollmentNotifier extends NamedRunnable {
    final ExperimentManager manager;
    final Apptimize.OnTestEnrollmentChangedListener listener;
    final ApptimizeTestInfo testInfo;

    EnrollmentNotifier(ExperimentManager owner, Apptimize.OnTestEnrollmentChangedListener listener, ApptimizeTestInfo testInfo) {
        manager = owner;
        this.listener = listener;
        this.testInfo = testInfo;
    }

    @Override
    public void run() {
        listener.onEnrolledInTest(testInfo);
    }
}
