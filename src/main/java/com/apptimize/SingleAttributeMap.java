package com.apptimize;

import java.util.HashMap;

// One-entry attribute map built by ExperimentManager.setAttribute
final class SingleAttributeMap extends HashMap<String, Object> {
    final ExperimentManager this$0;

    SingleAttributeMap(ExperimentManager owner, String key, Object value) {
        this$0 = owner;
        put(key, value);
    }
}
