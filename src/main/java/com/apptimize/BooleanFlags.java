/*
 * Keeps an immutable map from flag name to boolean, built from a map or from a JSON object and
 * written back out as a JSON object. The map constructor copies its argument, so later edits to
 * the caller's map do not show up here.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BooleanFlags {
    private Map<String, Boolean> flags;

    public BooleanFlags() {
        this.flags = Collections.emptyMap();
    }

    public BooleanFlags(Map<String, Boolean> flags) {
        this.flags = Collections.unmodifiableMap(new HashMap(flags));
    }

    public static BooleanFlags fromJson(JSONObject object) {
        return new BooleanFlags(JsonUtils.toMap(object, Boolean.class));
    }

    public JSONObject toJson() {
        return new JSONObject(this.flags);
    }

    public Map<String, Boolean> getFlags() {
        return this.flags;
    }
}
