/*
 * A filter chain whose state and event checks accept every input unconditionally, so only the
 * inherited chain wiring shapes its behavior.
 */
package com.apptimize;

final class AlwaysMatchFilter extends FilterChain
{
    AlwaysMatchFilter(final Visitor visitor) {
        super(visitor);
    }
    
    @Override
    public boolean acceptsState(final VariantResolver resolver) {
        return true;
    }
    
    @Override
    public boolean acceptsEvent(final RuleEvent event) {
        return true;
    }
}
