/*
 * Wraps an SDK version label and round-trips it through JSON under the single key label, and
 * fromJson yields an empty label when that key is missing.
 */
package com.apptimize;

import org.json.JSONObject;

// The SDK version a stored entry was written by.
public class VersionInfo
{
    private static final String KEY_LABEL = "label";

    public final String label;

    public VersionInfo(String label)
    {
        this.label = label;
    }

    public static VersionInfo fromJson(JSONObject json)
    {
        return new VersionInfo(json.optString(KEY_LABEL, ""));
    }

    public JSONObject toJson()
    {
        return JsonUtils.put(new JSONObject(), KEY_LABEL, label);
    }
}
