/*
 * Static helpers that convert between org.json values and plain Java maps and lists, compare JSON
 * values deeply, and read or write lists of longs. unwrap is the core: toMap, getTypedMap and
 * isEqual all go through it, so JSON null becomes Java null and nested containers are converted
 * recursively. put wraps JSONObject.put and passes its checked exception on unchecked through
 * rethrow.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils
{
    // Turns JSON containers into plain maps and lists, and JSON null into null.
    public static Object unwrap(Object value)
    {
        // Both Java null and the JSONObject.NULL sentinel map to null, so callers never see the
        // sentinel.
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            return toStringMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(unwrap(array.opt(i)));
            }
            return list;
        }
        // Strings, numbers and booleans pass through unchanged.
        return value;
    }

    // The keys are the JSON names; callers keep the map as a generic attribute map.
    public static Map<Object, Object> toMap(JSONObject json) throws JSONException
    {
        return new HashMap<Object, Object>(toStringMap(json));
    }

    private static Map<String, Object> toStringMap(JSONObject json)
    {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, unwrap(json.opt(key)));
        }
        return map;
    }

    // Keeps the entries whose value has the given type.
    public static <T> Map<String, T> toMap(JSONObject json, Class<T> cls)
    {
        Map<String, T> map = new HashMap<String, T>();
        for (Map.Entry<String, Object> entry : toStringMap(json).entrySet()) {
            Object value = entry.getValue();
            // When Long is asked for, a number of any width is accepted: an int 5 becomes 5L, and
            // 2.7 is cut to 2.
            if (cls == Long.class && value instanceof Number) {
                value = ((Number) value).longValue();
            }
            // Entries of other types, and null entries, are dropped: {"a":1,"b":"x"} read with
            // String.class keeps only b.
            if (cls.isInstance(value)) {
                map.put(entry.getKey(), cls.cast(value));
            }
        }
        return map;
    }

    // Typed map stored under the key, empty if it is missing.
    public static <T> Map<String, T> getTypedMap(String key, JSONObject json, Class<T> cls)
    {
        JSONObject inner = json.optJSONObject(key);
        // A missing or non-object member gives an empty map that the caller can change.
        return inner == null ? new HashMap<String, T>() : toMap(inner, cls);
    }

    // Deep equality of JSON values: containers by content, numbers by value.
    public static boolean isEqual(Object a, Object b)
    {
        // Unwrapping first lets a JSONObject compare equal to a map with the same content.
        a = unwrap(a);
        b = unwrap(b);
        if (a instanceof Map && b instanceof Map) {
            Map<?, ?> ma = (Map<?, ?>) a;
            Map<?, ?> mb = (Map<?, ?>) b;
            // Equal sizes, plus every key of a being in b, mean the two key sets match.
            if (ma.size() != mb.size()) {
                return false;
            }
            for (Map.Entry<?, ?> entry : ma.entrySet()) {
                if (!mb.containsKey(entry.getKey()) || !isEqual(entry.getValue(), mb.get(entry.getKey()))) {
                    return false;
                }
            }
            return true;
        }
        if (a instanceof List && b instanceof List) {
            List<?> la = (List<?>) a;
            List<?> lb = (List<?>) b;
            if (la.size() != lb.size()) {
                return false;
            }
            for (int i = 0; i < la.size(); i++) {
                if (!isEqual(la.get(i), lb.get(i))) {
                    return false;
                }
            }
            return true;
        }
        // Anything that is not two maps or two lists, including a map against a list, is decided
        // by ObjectMapper.numericOrEquals.
        return ObjectMapper.numericOrEquals(a, b);
    }

    static JSONArray longsToJson(Iterable<Long> values)
    {
        JSONArray array = new JSONArray();
        for (Long value : values) {
            array.put(value);
        }
        return array;
    }

    static List<Long> longsFromJson(JSONArray array)
    {
        List<Long> list = new ArrayList<Long>();
        for (int i = 0; array != null && i < array.length(); i++) {
            // An item that can't be read as a number becomes 0 instead of failing.
            list.add(array.optLong(i));
        }
        return list;
    }

    // Rethrows a checked exception (JSONException) without declaring it, as the parsers here do.
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast is unchecked and erased, so the original exception is thrown as it is. The
        // declared RuntimeException return only lets callers write "throw rethrow(e)".
        throw (T) thrown;
    }

    static JSONObject put(JSONObject json, String key, Object value)
    {
        try {
            return json.put(key, value);
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }
}
