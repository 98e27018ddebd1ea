/*
 * A composite filter whose left branch pairs a chain-start filter with the given visitor and whose
 * right branch pairs a chain-member filter with a chain visitor, both built around this instance.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

public class FilterChain extends AnyOfFilter
{
    /**
     * Rule bases appended in order by addFilter, which returns this instance so calls can be
     * chained.
     */
    List<RuleBase<?, ?>> filters;

    public FilterChain(final Visitor visitor) {
        super(null, null);
        final boolean strictMode = RuleBase.strictMode;
        this.filters = new ArrayList<RuleBase<?, ?>>();
        super.left = new AnyOfFilter(new ChainStartFilter(this, null), visitor);
        this.right = new AnyOfFilter(new ChainMemberFilter(this), new ChainVisitor(this, null));
        if (NamedRunnable.debugMode) {
            RuleBase.strictMode = !strictMode;
        }
    }

    public FilterChain addFilter(final RuleBase<?, ?> ruleBase) {
        this.filters.add(ruleBase);
        return this;
    }
}
