/*
 * Holds a read-only list of targeting conditions, read from and written to a JSON object under one
 * fixed key.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

// The targeting conditions of an experiment spec.
public class Targeting
{
    private static final String KEY = "targeting";

    private final List<TargetingCondition> items;

    public Targeting(List<TargetingCondition> items)
    {
        // Copied and wrapped read-only, so later changes to the caller's list do not show here.
        this.items = Collections.unmodifiableList(new ArrayList<TargetingCondition>(items));
    }

    public static Targeting fromJson(JSONObject json, SdkComponents configProvider)
    {
        return new Targeting(Identity.readConditions(json.optJSONArray(KEY), configProvider));
    }

    public void addTo(JSONObject json)
    {
        // An empty list writes nothing, so the key is absent rather than an empty array.
        if (!items.isEmpty()) {
            JsonUtils.put(json, KEY, TargetingCondition.toJsonArray(items));
        }
    }

    public List<TargetingCondition> getPendingItems()
    {
        return items;
    }
}
