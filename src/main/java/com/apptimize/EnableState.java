package com.apptimize;

// Whether a RuleEvaluator leaves its items enabled.
public enum EnableState {
    ENABLED, DISABLED
}
