package com.apptimize;

// Matches a node that none of the chain's rules looks at.
class ChainMemberFilter extends BaseFilter {
    private final FilterChain chain;

    ChainMemberFilter(FilterChain chain) {
        this.chain = chain;
    }

    @Override
    public boolean matches(Node node) {
        for (RuleBase<?, ?> rule : chain.filters) {
            if (rule.appliesTo(node)) {
                return false;
            }
        }
        return true;
    }
}
