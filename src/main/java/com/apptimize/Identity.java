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

    private final List<Condition2> items;

    public Identity(List<Condition2> items)
    {
        this.items = Collections.unmodifiableList(new ArrayList<Condition2>(items));
    }

    public static Identity fromJson(JSONObject json, ConfigProvider2 configProvider)
    {
        return new Identity(readConditions(json.optJSONArray(KEY), configProvider));
    }

    static List<Condition2> readConditions(JSONArray array, ConfigProvider2 configProvider)
    {
        List<Condition2> list = new ArrayList<Condition2>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                list.add(Condition2.fromJson(item, configProvider));
            }
        }
        return list;
    }

    public void addTo(JSONObject json)
    {
        if (!items.isEmpty()) {
            JsonUtils.put(json, KEY, Condition2.toJsonArray(items));
        }
    }

    public List<Condition2> getItems()
    {
        return items;
    }
}
