package com.apptimize;

final class TestRunnerCallback implements StateListener {
    final ExperimentManager this$0;

    TestRunnerCallback(ExperimentManager owner) {
        this$0 = owner;
    }

    @Override
    public void onTransition(DataSet previous, DataSet current, Transition transition) {
        this$0.diffStates(previous, current);
    }

    @Override
    public void onStateChanged(boolean globalEvent, ExperimentSnapshot baseline) {
        this$0.syncState(globalEvent, baseline);
    }

    @Override
    public void onReset() {
        this$0.unenrollOnUserChange(this$0.getCurrentState());
    }
}
