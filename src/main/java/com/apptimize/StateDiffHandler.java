package com.apptimize;

final class StateDiffHandler implements UnenrollListener {
    final ExperimentManager this$0;

    StateDiffHandler(ExperimentManager owner) {
        this$0 = owner;
    }

    @Override
    public void onEnroll(EnrolledExperiment experiment) {
        ExperimentManager.access$1000(this$0, experiment);
    }

    @Override
    public void onUnenroll(EnrolledExperiment experiment, Apptimize.UnenrollmentReason reason) {
        ExperimentManager.access$1100(this$0, experiment, reason);
    }
}
