/*
 * Generic holder for a value reader and a parser; both constructors leave the two fields null.
 */
package com.apptimize;

class ValueHolder<T>
{
    private ValueReader<T> value;
    private Parser<T> provider;
    
    private ValueHolder() {
    }
    
    ValueHolder(final HolderAccess reconciler) {
        this();
    }
}
