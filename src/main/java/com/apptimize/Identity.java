/*
 * Holds the targeting conditions read from an "identity" array and writes them back. Items that
 * are not objects are skipped on read. An empty list writes nothing, so a spec with no conditions
 * is serialized without the key.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// The conditions that decide who an experiment spec applies to.
public class Identity
{
    private static final String KEY = "identity";

    private final List<TargetingCondition> items;

    public Identity(List<TargetingCondition> items)
    {
        // Copied and read-only, so getItems can return the field itself.
        this.items = Collections.unmodifiableList(new ArrayList<TargetingCondition>(items));
    }

    public static Identity fromJson(JSONObject json, SdkComponents configProvider)
    {
        return new Identity(readConditions(json.optJSONArray(KEY), configProvider));
    }

    static List<TargetingCondition> readConditions(JSONArray array, SdkComponents configProvider)
    {
        List<TargetingCondition> list = new ArrayList<TargetingCondition>();
        // A missing array gives an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                list.add(TargetingCondition.fromJson(item, configProvider));
            }
        }
        return list;
    }

    public void addTo(JSONObject json)
    {
        if (!items.isEmpty()) {
            JsonUtils.put(json, KEY, TargetingCondition.toJsonArray(items));
        }
    }

    public List<TargetingCondition> getItems()
    {
        return items;
    }
}
