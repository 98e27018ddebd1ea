package com.apptimize;

// First step of a FilterChain: feeds the node to the chain's rules and lets the walk go on.
class ChainStartFilter extends BaseFilter {
    private final FilterChain chain;

    ChainStartFilter(FilterChain chain, Object unused) {
        this.chain = chain;
    }

    @Override
    public boolean matches(Node node) {
        for (RuleBase<?, ?> rule : chain.filters) {
            rule.apply(node);
        }
        return false;
    }
}
