/*
 * getValue checks for both a null store and an absent key, writeTo stores the key in the JSON
 * under a field name from TargetingCondition's string table, and reportMissing logs the key.
 */
package com.apptimize;

import org.json.JSONObject;

// An operand read by key from all attributes of the environment's store.
class KeyOperand extends Operand {
    private final String key;

    KeyOperand(String key) {
        this.key = key;
    }

    @Override
    public Object getValue(Environment environment) {
        AttributeProvider store = environment.getAttributeStore();
        // A missing store, an absent key and a stored null all give null.
        return store != null && store.containsKey(key) ? store.getValue(key) : null;
    }

    @Override
    public void writeTo(JSONObject json) {
        JsonUtils.put(json, TargetingCondition.strings[50], key);
    }

    @Override
    public void reportMissing() {
        Logger.verboseAlways(TargetingCondition.tag, key);
    }
}
