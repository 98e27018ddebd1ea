/*
 * Matches a node when it accepts either of two visitors, and tries the right visitor only when the
 * left one fails.
 */
package com.apptimize;

public class AnyOfFilter extends BaseFilter
{
    protected Visitor left;
    protected Visitor right;
    
    public AnyOfFilter(final Visitor left, final Visitor right) {
        this.left = left;
        this.right = right;
    }
    
    @Override
    public boolean matches(final Node node) {
        return node.accept(this.left) || node.accept(this.right);
    }
}
