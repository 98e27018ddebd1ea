/*
 * Matches a node that is accepted by the given visitor or by a ParentFilter built on this filter.
 */
package com.apptimize;

public class SingleFilter extends AnyOfFilter
{
    public SingleFilter(final Visitor visitor) {
        super(visitor, null);
        // Assigned after super because "this" cannot be passed inside the super call.
        this.right = new ParentFilter(this);
    }
}
