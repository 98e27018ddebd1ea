package com.apptimize;

// Whether any pending item of a RuleEvaluator matched.
public enum AnyMatchState {
    MATCHED, UNMATCHED
}
