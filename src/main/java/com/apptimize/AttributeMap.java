/*
 * Holds an immutable string-keyed attribute map built from JSON or from another map, and converts
 * it back to JSON. countMatches compares every entry against another map, falling back to a
 * ValueLookup for keys that map lacks. It returns the number of matching entries, or -1 as soon as
 * one entry differs. The static helpers turn JSON arrays into lists of maps and back.
 */
package com.apptimize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttributeMap implements Serializable
{
    /**
     * Wrapped unmodifiable by both constructors, so it never changes after construction.
     */
    private final Map<String, Object> values;
    
    public AttributeMap(final JSONObject jsonObject) {
        final boolean b = VisualChange.enabled;
        final HashMap<String, Object> hashMap = new HashMap<String, Object>();
        final Iterator keys = jsonObject.keys();
        while (keys.hasNext()) {
            final String s = (String) keys.next();
            if (s != null) {
                // Each value is unwrapped by JsonUtils, and the finished map is normalized before
                // it is frozen.
                hashMap.put(s, JsonUtils.unwrap(jsonObject.opt(s)));
            }
            if (b) {
                break;
            }
        }
        SelectorFactory.normalize(hashMap);
        this.values = Collections.unmodifiableMap(hashMap);
    }
    
    public AttributeMap(final Map<String, Object> map) {
        // Copies the caller's map first, so later changes to that map do not show through.
        this.values = Collections.unmodifiableMap(new HashMap<String, Object>(map));
    }
    
    public JSONObject toJson() {
        return new JSONObject(this.values);
    }
    
    /**
     * Example: this={a:1,b:2} and the other map={a:1}; b comes from the lookup, giving 2 if it
     * returns 2 and -1 if it returns 3. An empty map gives 0.
     */
    public int countMatches(final AttributeMap attributeMap, final ValueLookup valueLookup) {
        final boolean b = VisualChange.enabled;
        final Iterator<String> iterator = this.values.keySet().iterator();
        int i = 0;
        while (iterator.hasNext()) {
            final String s = iterator.next();
            Object value;
            if (attributeMap.values.containsKey(s)) {
                value = attributeMap.values.get(s);
                if (b) {
                    value = valueLookup.lookup(s);
                }
            }
            else {
                value = valueLookup.lookup(s);
            }
            if (JsonUtils.isEqual(this.values.get(s), value)) {
                ++i;
                if (!b) {
                    continue;
                }
            }
            return -1;
        }
        return i;
    }
    
    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof AttributeMap)) {
            return false;
        }
        return this.values.equals(((AttributeMap)o).values);
    }
    
    /**
     * Builds one AttributeMap per element. A non-object element makes getJSONObject throw
     * JSONException.
     */
    public static List<AttributeMap> listFromJson(final JSONArray jsonArray) throws JSONException {
        final boolean b = VisualChange.enabled;
        final ArrayList<AttributeMap> list = new ArrayList<AttributeMap>();
        int i = 0;
        while (i < jsonArray.length()) {
            list.add(new AttributeMap(jsonArray.getJSONObject(i)));
            if (b) {
                break;
            }
            ++i;
        }
        return list;
    }
    
    public static JSONArray listToJson(final List<AttributeMap> list) {
        final boolean b = VisualChange.enabled;
        final JSONArray jsonArray = new JSONArray();
        final Iterator<AttributeMap> iterator = list.iterator();
        while (iterator.hasNext()) {
            jsonArray.put(iterator.next().toJson());
            if (b) {
                break;
            }
        }
        return jsonArray;
    }
}
