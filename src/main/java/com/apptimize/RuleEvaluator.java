/*
 * Rule that derives a three-part RuleState from an item provider and an environment. Pending items
 * are tested for any true condition and current items for all true, and a null current list counts
 * as satisfied. The enabled flag starts from the previous result: a pending match forces it off,
 * no match on either side forces it on, and otherwise it carries over. The accessors read flags
 * from the last stored result.
 */
package com.apptimize;

import java.util.Iterator;
import java.util.List;

public class RuleEvaluator extends RuleBase<ItemListProvider, RuleState>
{
    private final Environment environment;

    public RuleEvaluator(final Environment environment) {
        super(ItemListProvider.class, RuleState.initial());
        this.environment = environment;
    }

    @Override
    protected RuleState evaluate(final ItemListProvider itemListProvider) {
        final boolean strictMode = RuleBase.strictMode;
        final boolean anyMatch = anyMatch(itemListProvider.getPendingItems(), this.environment);
        final boolean allMatch = allMatch(itemListProvider.getItems(), this.environment);
        boolean enabled = this.isEnabled();
        // Example: a previous enabled of true with anyMatch false and allMatch true keeps true,
        // while anyMatch true yields false whatever allMatch is.
        if (anyMatch) {
            enabled = false;
        }
        if (!anyMatch && !allMatch) {
            enabled = true;
        }
        final RuleState state = new RuleState(enabled ? EnableState.ENABLED : EnableState.DISABLED, anyMatch ? AnyMatchState.MATCHED : AnyMatchState.UNMATCHED, allMatch ? AllMatchState.SATISFIED : AllMatchState.UNSATISFIED);
        if (strictMode) {
            NamedRunnable.debugMode = !NamedRunnable.debugMode;
        }
        return state;
    }

    /**
     * A condition counts only when evaluate returns a non-null true, so null results count as no
     * match; an empty list yields false.
     */
    private static boolean anyMatch(final List<TargetingCondition> list, final Environment environment) {
        final boolean strictMode = RuleBase.strictMode;
        final Iterator<TargetingCondition> iterator = list.iterator();
        while (iterator.hasNext()) {
            final Boolean evaluate = iterator.next().evaluate(environment);
            if (evaluate != null && evaluate) {
                return true;
            }
            if (strictMode) {
                break;
            }
        }
        return false;
    }

    /**
     * A null or empty list yields true, and a null or false condition result returns false
     * immediately.
     */
    private static boolean allMatch(final List<TargetingCondition> list, final Environment environment) {
        final boolean strictMode = RuleBase.strictMode;
        if (list == null) {
            return true;
        }
        final Iterator<TargetingCondition> iterator = list.iterator();
        while (iterator.hasNext()) {
            final Boolean evaluate = iterator.next().evaluate(environment);
            if (evaluate == null || !evaluate) {
                return false;
            }
            if (strictMode) {
                break;
            }
        }
        return true;
    }

    public boolean isEnabled() {
        return this.getResult().enabled;
    }

    public boolean isActive() {
        return this.getResult().active;
    }

    public boolean isSticky() {
        return this.getResult().sticky;
    }
}
