package com.apptimize;

import org.json.JSONObject;

// An operand naming a server-side attribute (a user group): its value is the set fetched for it.
class AttributeOperand extends Operand {
    final String key;

    AttributeOperand(String key) {
        this.key = key;
    }

    @Override
    public Object getValue(Environment environment) {
        return environment.getUserGroups().get(key);
    }

    @Override
    public void writeTo(JSONObject json) {
        JsonUtils.put(json, TargetingCondition.strings[55], key);
    }

    @Override
    public void reportMissing() {
        Logger.verboseAlways(TargetingCondition.tag, key);
    }
}
