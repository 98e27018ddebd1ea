package com.apptimize;

import java.util.HashMap;
import java.util.Map;

// Builds the selector that names a node among its siblings, and brings selector values
// read from JSON to the same number types.
class SelectorFactory {
    static final String CLASS = "class";

    static AttributeMap create(Class<?> type, String indexKey, Integer index) {
        final HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(CLASS, type.getName());
        if (index != null) {
            map.put(indexKey, index);
        }
        normalize(map);
        return new AttributeMap(map);
    }

    // whole numbers become Long, fractions Double
    static void normalize(HashMap<String, Object> map) {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            final Object value = entry.getValue();
            if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
                entry.setValue(((Number) value).longValue());
            } else if (value instanceof Float) {
                entry.setValue(((Number) value).doubleValue());
            }
        }
    }
}
