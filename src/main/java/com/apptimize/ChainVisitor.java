package com.apptimize;

// Matches a node when every rule of the chain that looks at it has a passing result.
class ChainVisitor extends BaseFilter {
    private final FilterChain chain;

    ChainVisitor(FilterChain chain, Object unused) {
        this.chain = chain;
    }

    @Override
    public boolean matches(Node node) {
        for (RuleBase<?, ?> rule : chain.filters) {
            if (rule.appliesTo(node)) {
                Object result = rule.getResult();
                if (result == null || Boolean.FALSE.equals(result)
                        || (result instanceof RuleState && !((RuleState) result).enabled)) {
                    return false;
                }
            }
        }
        return true;
    }
}
