package com.apptimize;

import org.json.JSONObject;

// An operand naming a server-side attribute (a user group): its value is the set fetched for it.
class AttributeOperand extends Operand {
    final String key;

    AttributeOperand(String key) {
        this.key = key;
    }

    @Override
    public Object getValue(Environment2 environment) {
        return environment.getUserGroups().get(key);
    }

    @Override
    public void writeTo(JSONObject json) {
        JsonUtils.put(json, Condition2.strings[55], key);
    }

    @Override
    public void reportMissing() {
        Logger.verboseAlways(Condition2.tag, key);
    }
}
