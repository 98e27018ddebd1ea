/*
 * Routes state-listener events to the manager: transitions go to diffStates, state changes to
 * syncState, and a reset unenrolls using the manager's current state.
 */
package com.apptimize;

final class TestRunnerCallback implements StateListener {
    final ExperimentManager manager;

    TestRunnerCallback(ExperimentManager owner) {
        manager = owner;
    }

    @Override
    public void onTransition(DataSet previous, DataSet current, Transition transition) {
        manager.diffStates(previous, current);
    }

    @Override
    public void onStateChanged(boolean globalEvent, ExperimentSnapshot baseline) {
        manager.syncState(globalEvent, baseline);
    }

    @Override
    public void onReset() {
        manager.unenrollOnUserChange(manager.getCurrentState());
    }
}
