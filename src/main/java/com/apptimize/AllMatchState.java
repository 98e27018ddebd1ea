package com.apptimize;

// Whether all items of a RuleEvaluator matched.
public enum AllMatchState {
    SATISFIED, UNSATISFIED
}
