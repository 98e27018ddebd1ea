/*
 * Pairs a variant's EnrolledExperiment with the ExperimentValue it gave, which may be null, and
 * converts both to and from a JSON object under the info and value keys. toJson leaves value out
 * when it is null, and fromJson reads a missing value back as null.
 */
package com.apptimize;

import org.json.JSONObject;

// A test variant the user took part in, with the value it gave.
public class Enrollment
{
    private static final String KEY_INFO = "info";
    private static final String KEY_VALUE = "value";

    public final EnrolledExperiment info;
    public final ExperimentValue value;

    public Enrollment(EnrolledExperiment info, ExperimentValue value)
    {
        this.info = info;
        this.value = value;
    }

    public static Enrollment fromJson(JSONObject json, SdkComponents configProvider)
    {
        JSONObject info = json.optJSONObject(KEY_INFO);
        // info is required: without it a JSONException is handed to JsonUtils.rethrow, and the
        // result is thrown.
        if (info == null) {
            throw JsonUtils.rethrow(new org.json.JSONException(KEY_INFO));
        }
        JSONObject value = json.optJSONObject(KEY_VALUE);
        return new Enrollment(EnrolledExperiment.fromJson(info), value != null ? ExperimentValue.fromJson(value) : null);
    }

    public JSONObject toJson()
    {
        JSONObject json = new JSONObject();
        JsonUtils.put(json, KEY_INFO, info.toJson());
        if (value != null) {
            JsonUtils.put(json, KEY_VALUE, value.toJson());
        }
        return json;
    }
}
