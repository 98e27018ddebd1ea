package com.apptimize;

// Converts between a serialized form S (e.g. JSON) and a value T; malformed input raises
// TraversalException.
public interface Converter<S, T> {
    S serialize(T value);

    T deserialize(S serialized);

    Class<S> getType();

    Class<? extends T> getEntityType();
}
