/*
 * Builds pass-through adapters. toJson returns the value unchanged. fromJson accepts a JSON value
 * only if it is an instance of the given class, and otherwise throws a JSONException carrying the
 * value's text, so null always fails.
 */
package com.apptimize;

import org.json.JSONException;

// Adapters for values that are already JSON values (Boolean, String, numbers).
final class TypeAdapters {
    private TypeAdapters() {
    }

    static Mapper.Adapter forClass(final Class<?> type) {
        return new Mapper.Adapter() {
            @Override
            public Object toJson(Object value) {
                return value;
            }

            @Override
            public Object fromJson(Object json) throws JSONException {
                if (!type.isInstance(json)) {
                    throw new JSONException(String.valueOf(json));
                }
                return json;
            }
        };
    }
}
