package com.apptimize;

final class StateDiffHandler implements UnenrollListener {
    final ExperimentManager this$0;

    StateDiffHandler(ExperimentManager owner) {
        this$0 = owner;
    }

    @Override
    public void onEnroll(EnrolledExperiment experiment) {
        this$0.notifyEnrolled(experiment);
    }

    @Override
    public void onUnenroll(EnrolledExperiment experiment, Apptimize.UnenrollmentReason reason) {
        this$0.notifyUnenrolled(experiment, reason);
    }
}
