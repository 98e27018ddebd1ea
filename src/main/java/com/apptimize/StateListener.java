package com.apptimize;

/**
 * Receives experiment state events: transitions, enabled-state changes with a snapshot, and
 * resets.
 */
public interface StateListener {

    void onTransition(final DataSet user, final DataSet dataSet, final Transition transition);

    void onStateChanged(boolean enabled, final ExperimentSnapshot snapshot);

    void onReset();
}
