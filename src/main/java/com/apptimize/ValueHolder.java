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

    static Parser _access$202(final ValueHolder holder, final Parser provider) {
        holder.provider = provider;
        return provider;
    }

    static ValueReader _access$302(final ValueHolder holder, final ValueReader value) {
        holder.value = value;
        return value;
    }

    static ValueReader _access$300(final ValueHolder holder) {
        return holder.value;
    }

    static Parser _access$200(final ValueHolder holder) {
        return holder.provider;
    }
}
