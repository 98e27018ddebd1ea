package com.apptimize;

// A rule fed with the nodes of a walk: each node of its type gives it a new result.
public abstract class RuleBase<T, R> {
    public static boolean strictMode;

    private final Class<T> type;
    private R result;

    protected RuleBase(Class<T> type, R initial) {
        this.type = type;
        this.result = initial;
    }

    protected abstract R evaluate(T item);

    public boolean appliesTo(Object node) {
        return type.isInstance(node);
    }

    public void apply(Object node) {
        if (appliesTo(node)) {
            result = evaluate(type.cast(node));
        }
    }

    public R getResult() {
        return result;
    }
}
