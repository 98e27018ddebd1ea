/*
 * A task that, when run, passes one test's info and the reason it was unenrolled to the given
 * enrollment listener's onUnenrolledInTest.
 */
package com.apptimize;

final class UnenrollmentNotifier extends NamedRunnable {
    final ExperimentManager manager;
    final Apptimize.OnTestEnrollmentChangedListener listener;
    final ApptimizeTestInfo testInfo;
    final Apptimize.UnenrollmentReason reason;

    UnenrollmentNotifier(ExperimentManager owner, Apptimize.OnTestEnrollmentChangedListener listener, ApptimizeTestInfo testInfo, Apptimize.UnenrollmentReason reason) {
        manager = owner;
        this.listener = listener;
        this.testInfo = testInfo;
        this.reason = reason;
    }

    @Override
    public void run() {
        listener.onUnenrolledInTest(testInfo, reason);
    }
}
