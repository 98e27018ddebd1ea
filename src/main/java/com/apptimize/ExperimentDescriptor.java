/*
 * Stores one enrollment as JSON with three members, the key, the enrolled test and its value, and
 * fromJson reads them back. A missing value stays null on both sides, so a descriptor without a
 * value survives the round trip.
 */
package com.apptimize;

import org.json.JSONObject;

// An enrollment as stored: the key of the variable or code block, the test variant it comes from
// and the value that variant gives it.
public class ExperimentDescriptor
{
    private static final String KEY_KEY = "key";
    private static final String KEY_TEST = "test";
    private static final String KEY_VALUE = "value";

    public final String key;
    public final EnrolledExperiment identity;
    public final ExperimentValue value;

    public ExperimentDescriptor(String key, EnrolledExperiment identity, ExperimentValue value)
    {
        this.key = key;
        this.identity = identity;
        this.value = value;
    }

    public static ExperimentDescriptor fromJson(JSONObject json)
    {
        // A missing test is parsed from an empty object instead of passing null to
        // EnrolledExperiment.fromJson.
        JSONObject test = json.optJSONObject(KEY_TEST);
        JSONObject value = json.optJSONObject(KEY_VALUE);
        return new ExperimentDescriptor(json.optString(KEY_KEY, null),
                EnrolledExperiment.fromJson(test != null ? test : new JSONObject()),
                value != null ? ExperimentValue.fromJson(value) : null);
    }

    public JSONObject toJson()
    {
        JSONObject json = new JSONObject();
        JsonUtils.put(json, KEY_KEY, key);
        JsonUtils.put(json, KEY_TEST, identity.toJson());
        // A null value is left out here, and fromJson reads a missing value back as null.
        if (value != null) {
            JsonUtils.put(json, KEY_VALUE, value.toJson());
        }
        return json;
    }
}
