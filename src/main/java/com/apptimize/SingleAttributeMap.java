/*
 * A HashMap created holding the one given entry, and keeping the ExperimentManager that created it
 * in a final field.
 */
package com.apptimize;

import java.util.HashMap;

// One-entry attribute map built by ExperimentManager.setAttribute
final class SingleAttributeMap extends HashMap<String, Object> {
    final ExperimentManager manager;

    SingleAttributeMap(ExperimentManager owner, String key, Object value) {
        manager = owner;
        put(key, value);
    }
}
