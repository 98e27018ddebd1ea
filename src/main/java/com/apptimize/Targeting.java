package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

// The targeting conditions of an experiment spec.
public class Targeting
{
    private static final String KEY = "targeting";

    private final List<Condition2> items;

    public Targeting(List<Condition2> items)
    {
        this.items = Collections.unmodifiableList(new ArrayList<Condition2>(items));
    }

    public static Targeting fromJson(JSONObject json, ConfigProvider2 configProvider)
    {
        return new Targeting(Identity.readConditions(json.optJSONArray(KEY), configProvider));
    }

    public void addTo(JSONObject json)
    {
        if (!items.isEmpty()) {
            JsonUtils.put(json, KEY, Condition2.toJsonArray(items));
        }
    }

    public List<Condition2> getPendingItems()
    {
        return items;
    }
}
