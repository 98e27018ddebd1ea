/*
 * Holds a type, a value and a default flag, and parses them from JSON. fromJson picks the subtype:
 * code blocks become TestMethodRef, values with a variable code become VariableTestRecord, and all
 * others stay plain. toJson writes the shared fields, plus the variable code for
 * VariableTestRecord.
 */
package com.apptimize;

import org.json.JSONObject;

// The value a test variant gives to a dynamic variable or code block.
public class ExperimentValue
{
    public static final String CODE_BLOCK = "codeBlock";
    static final String KEY_TYPE = "type";
    static final String KEY_VALUE = "value";
    static final String KEY_DEFAULT = "default";
    static final String KEY_VARIABLE_CODE = "variableCode";

    private final String type;
    private final Object value;
    private final boolean isDefault;

    public ExperimentValue(String type, Object value, boolean isDefault)
    {
        this.type = type;
        this.value = value;
        this.isDefault = isDefault;
    }

    public String getType()
    {
        return type;
    }

    public Object getValue()
    {
        return value;
    }

    public boolean isDefault()
    {
        return isDefault;
    }

    public static ExperimentValue fromJson(JSONObject json)
    {
        String type = json.optString(KEY_TYPE, null);
        // Nested JSON becomes plain maps and lists, and JSON null becomes null, so value holds
        // plain Java objects.
        Object value = JsonUtils.unwrap(json.opt(KEY_VALUE));
        boolean isDefault = json.optBoolean(KEY_DEFAULT, false);
        if (CODE_BLOCK.equals(type)) {
            // String.valueOf turns a missing value into the text "null".
            return new TestMethodRef(null, String.valueOf(value), isDefault, null, null);
        }
        String variableCode = json.optString(KEY_VARIABLE_CODE, null);
        // A variable code is read only when the type is not a code block.
        if (variableCode != null) {
            return new VariableTestRecord(type, value, isDefault, variableCode);
        }
        return new ExperimentValue(type, value, isDefault);
    }

    public JSONObject toJson()
    {
        JSONObject json = new JSONObject();
        JsonUtils.put(json, KEY_TYPE, type);
        // wrap turns maps and lists back into JSON containers for storage.
        JsonUtils.put(json, KEY_VALUE, JSONObject.wrap(value));
        JsonUtils.put(json, KEY_DEFAULT, isDefault);
        if (this instanceof VariableTestRecord) {
            JsonUtils.put(json, KEY_VARIABLE_CODE, ((VariableTestRecord) this).getVariableCode());
        }
        return json;
    }
}
