/*
 * Resolves a dotted path against the environment's attribute store, stepping through maps by key
 * and lists by numeric index; it writes the path itself to JSON and logs it when missing.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

// An operand given as a path ("a.b.0.c"): the first part names an attribute, the others step into its maps and lists.
class ScriptOperand extends Operand {
    private final String script;
    private final SdkComponents context;

    ScriptOperand(String script, SdkComponents context) {
        this.script = script;
        this.context = context;
    }

    @Override
    public Object getValue(Environment environment) {
        String[] parts = script.split("\\.");
        AttributeProvider store = environment.getAttributeStore();
        // With no store, or when the first part is not a key in it, the value is null and the loop
        // ends at once.
        Object value = store != null && store.containsKey(parts[0]) ? store.getValue(parts[0]) : null;
        for (int i = 1; i < parts.length && value != null; i++) {
            if (value instanceof Map) {
                value = ((Map) value).get(parts[i]);
            } else if (value instanceof List) {
                try {
                    value = ((List) value).get(Integer.parseInt(parts[i]));
                } catch (RuntimeException e) {
                    value = null;
                }
            } else {
                // Any other value type cannot be stepped into, so the path resolves to null.
                value = null;
            }
        }
        return value;
    }

    @Override
    public void writeTo(JSONObject json) {
        JsonUtils.put(json, TargetingCondition.strings[52], script);
    }

    @Override
    public void reportMissing() {
        Logger.verboseAlways(TargetingCondition.tag, script);
    }
}
