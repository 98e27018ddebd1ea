package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// A change an experiment makes to the views on a path: a key with its value.
public class Condition {
    public static int mode;

    static final String KEY_KEY = "key";
    static final String KEY_VALUE = "value";

    private final String key;
    private final Object value;
    private Long experimentId;

    public Condition(JSONObject json) {
        this.key = json == null ? null : json.optString(KEY_KEY, null);
        this.value = json == null ? null : json.opt(KEY_VALUE);
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public Object toJsonValue() {
        return value;
    }

    public void writeJson(JSONObject json) throws JSONException {
        json.putOpt(KEY_KEY, key);
        json.putOpt(KEY_VALUE, value);
    }

    // Adds this condition's value to the given JSON under its key.
    public void appendToList(JSONObject json) {
        if (key != null && value != null) {
            JsonUtils.put(json, key, toJsonValue());
        }
    }

    public void setExperimentId(Long experimentId) {
        this.experimentId = experimentId;
    }

    // What the view's tracker records once the change is shown: the experiment that made it.
    public Object getEvent() {
        return experimentId;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
