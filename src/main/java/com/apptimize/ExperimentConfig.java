/*
 * Holds a server config's type, id and upload urls, and converts it to and from JSON. fromJson
 * hands any JSON that ConfigGroup.isGroup accepts to ConfigGroup, so callers get the richer
 * subtype through one entry point. Any other JSON is read into the three fields, and toJson writes
 * them back under the same keys.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// The experiment config the server sends: its type, version and upload urls.
// A config that carries tests and experiments is a ConfigGroup.
public class ExperimentConfig
{
    static final String KEY_TYPE = "type";
    static final String KEY_CONFIG_ID = "configId";
    static final String KEY_UPLOAD_URLS = "uploadUrls";

    private final String type;
    private final int configId;
    private final List<String> uploadUrls;

    public ExperimentConfig(String type, int configId, List<String> uploadUrls)
    {
        this.type = type;
        this.configId = configId;
        // Copied, then wrapped read-only, so later changes to the caller's list don't reach this
        // config and getUploadUrls can return the field itself.
        this.uploadUrls = Collections.unmodifiableList(new ArrayList<String>(uploadUrls));
    }

    public static ExperimentConfig fromJson(JSONObject json, SdkComponents configProvider)
    {
        if (ConfigGroup.isGroup(json)) {
            return ConfigGroup.fromJson(json, configProvider);
        }
        // A missing type reads as null and a missing configId reads as 0.
        return new ExperimentConfig(json.optString(KEY_TYPE, null), json.optInt(KEY_CONFIG_ID, 0), readUploadUrls(json));
    }

    static List<String> readUploadUrls(JSONObject json)
    {
        List<String> uploadUrls = new ArrayList<String>();
        JSONArray array = json.optJSONArray(KEY_UPLOAD_URLS);
        // A missing or non-array uploadUrls gives an empty list; optString writes non-string items
        // in their string form.
        for (int i = 0; array != null && i < array.length(); i++) {
            uploadUrls.add(array.optString(i));
        }
        return uploadUrls;
    }

    public JSONObject toJson()
    {
        JSONObject json = new JSONObject();
        JsonUtils.put(json, KEY_TYPE, type);
        JsonUtils.put(json, KEY_CONFIG_ID, configId);
        JsonUtils.put(json, KEY_UPLOAD_URLS, new JSONArray(uploadUrls));
        return json;
    }

    public String getType()
    {
        return type;
    }

    public int getConfigId()
    {
        return configId;
    }

    // The urls the collected results are uploaded to.
    public List<String> getUploadUrls()
    {
        return uploadUrls;
    }

    // The visual changes this config makes.
    public List<VisualChange> getVisualChanges()
    {
        // The base config makes no visual changes; each call returns a new empty list.
        return new ArrayList<VisualChange>();
    }
}
