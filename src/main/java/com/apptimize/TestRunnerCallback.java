package com.apptimize;

final class TestRunnerCallback implements StateListener {
    final ExperimentManager this$0;

    TestRunnerCallback(ExperimentManager owner) {
        this$0 = owner;
    }

    @Override
    public void onTransition(DataSet previous, DataSet current, Transition transition) {
        ExperimentManager.access$300(this$0, previous, current);
    }

    @Override
    public void onStateChanged(boolean globalEvent, ExperimentSnapshot baseline) {
        ExperimentManager.access$200(this$0, globalEvent, baseline);
    }

    @Override
    public void onReset() {
        ExperimentManager.access$400(this$0, this$0.getCurrentState());
    }
}
