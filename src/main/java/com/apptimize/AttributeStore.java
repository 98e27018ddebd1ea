/*
 * Keeps attribute values in one map per AttributeKey, guarded by the instance lock. update merges
 * values into a group and reports whether anything changed. The getters hand out copies, and the
 * scoped getters merge the groups a scope lists into one map.
 */
package com.apptimize;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

// Attribute values kept per group; a null value removes the key
public class AttributeStore {
    private final Map<AttributeKey, Map<String, Object>> groups = new EnumMap<>(AttributeKey.class);

    public synchronized boolean update(AttributeKey key, Map<String, Object> values) {
        if (values == null || values.isEmpty()) {
            return false;
        }
        Map<String, Object> group = groups.get(key);
        if (group == null) {
            group = new HashMap<>();
            groups.put(key, group);
        }
        boolean changed = false;
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            // A null value removes the name, and remove and put both return the previous value, so
            // old is null when the name was absent. For example, {a:null} on a group without a
            // changes nothing, {a:1} over a=1 changes nothing, and {a:2} over a=1 marks a change.
            Object old = entry.getValue() == null ? group.remove(entry.getKey()) : group.put(entry.getKey(), entry.getValue());
            changed |= old == null ? entry.getValue() != null : !old.equals(entry.getValue());
        }
        return changed;
    }

    // Clears the group
    public synchronized void apply(AttributeKey key) {
        groups.remove(key);
    }

    public synchronized Object get(AttributeKey key, String name) {
        Map<String, Object> group = groups.get(key);
        return group == null ? null : group.get(name);
    }

    public synchronized Map<String, Object> getAttributes(AttributeKey key) {
        Map<String, Object> group = groups.get(key);
        return group == null ? new HashMap<String, Object>() : new HashMap<>(group);
    }

    public synchronized Map<String, Object> getScoped(AttributeScope scope) {
        Map<String, Object> out = new HashMap<>();
        for (AttributeKey key : scope.keys) {
            Map<String, Object> group = groups.get(key);
            if (group != null) {
                // Groups are merged in the scope's key order, so a name in a later group
                // overwrites the same name from an earlier one.
                out.putAll(group);
            }
        }
        return out;
    }

    public Map<String, Object> getUserAttributes() {
        return getScoped(AttributeScope.USER);
    }

    public Map<String, Object> getDeviceAttributes() {
        return getScoped(AttributeScope.DEVICE);
    }

    public Map<String, Object> getAllAttributes() {
        return getScoped(AttributeScope.ALL);
    }
}
