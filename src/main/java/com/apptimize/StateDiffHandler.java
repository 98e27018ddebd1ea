/*
 * Forwards each enrolment and unenrolment callback to its ExperimentManager's notify methods,
 * passing the reason through unchanged.
 */
package com.apptimize;

final class StateDiffHandler implements UnenrollListener {
    final ExperimentManager manager;

    StateDiffHandler(ExperimentManager owner) {
        manager = owner;
    }

    @Override
    public void onEnroll(EnrolledExperiment experiment) {
        manager.notifyEnrolled(experiment);
    }

    @Override
    public void onUnenroll(EnrolledExperiment experiment, Apptimize.UnenrollmentReason reason) {
        manager.notifyUnenrolled(experiment, reason);
    }
}
