/*
 * Flattens three evaluator states into booleans: enabled, active when any condition matched,
 * sticky when all were satisfied; initial() gives enabled, inactive and not sticky.
 */
package com.apptimize;

// The result of a RuleEvaluator.
public class RuleState {
    public final boolean enabled;
    public final boolean active;
    public final boolean sticky;

    public RuleState(EnableState enable, AnyMatchState anyMatch, AllMatchState allMatch) {
        this.enabled = enable == EnableState.ENABLED;
        this.active = anyMatch == AnyMatchState.MATCHED;
        this.sticky = allMatch == AllMatchState.SATISFIED;
    }

    static RuleState initial() {
        return new RuleState(EnableState.ENABLED, AnyMatchState.UNMATCHED, AllMatchState.UNSATISFIED);
    }
}
