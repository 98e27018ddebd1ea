/*
 * An immutable set of SDK parameters: a key, a state name and a list of values, with shared
 * constants for the default and reset states. It can merge its map values into one template map
 * and write itself to JSON; ConfigBuilder makes changed copies of it.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

// A snapshot of the SDK parameters: the key they belong to, their state and the values.
public class ConfigSnapshot
{
    private static final String KEY_KEY = "key";
    private static final String KEY_STATE = "state";
    private static final String KEY_VALUES = "values";

    /**
     * Both constants have no key and no values; they differ only in their state.
     */
    public static final ConfigSnapshot DEFAULT = new ConfigSnapshot(null, "default", new ArrayList<Object>());
    public static final ConfigSnapshot RESET = new ConfigSnapshot(null, "reset", new ArrayList<Object>());

    final String key;
    final String state;
    final List<Object> values;

    ConfigSnapshot(String key, String state, List<Object> values)
    {
        this.key = key;
        this.state = state;
        // The list is copied and made unmodifiable, so later changes to the caller's list don't
        // affect the snapshot.
        this.values = Collections.unmodifiableList(new ArrayList<Object>(values));
    }

    public String getKey()
    {
        return key;
    }

    public List<Object> getValues()
    {
        return values;
    }

    // The url templates among the values: every map value's entries, later values winning.
    public Map<String, Object> getUrlTemplates()
    {
        Map<String, Object> templates = new HashMap<String, Object>();
        for (Object value : values) {
            // Only values that JsonUtils.unwrap turns into a Map contribute; all other values are
            // skipped.
            Object map = JsonUtils.unwrap(value);
            if (map instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) map).entrySet()) {
                    // Keys are turned into strings, and when two maps share a key the later one
                    // wins, e.g. {a:1} then {a:2} gives a=2.
                    templates.put(String.valueOf(entry.getKey()), entry.getValue());
                }
            }
        }
        return templates;
    }

    public JSONObject toJson()
    {
        JSONObject json = new JSONObject();
        JsonUtils.put(json, KEY_KEY, key);
        JsonUtils.put(json, KEY_STATE, state);
        JSONArray array = new JSONArray();
        for (Object value : values) {
            array.put(JSONObject.wrap(value));
        }
        JsonUtils.put(json, KEY_VALUES, array);
        return json;
    }
}
