package com.apptimize;

import java.util.regex.Pattern;

import org.json.JSONObject;

// The left side of a condition: where the value that is compared comes from.
abstract class Operand {
    static final Pattern VERSION = Pattern.compile("\\d+(\\.\\d+)+");

    public abstract Object getValue(Environment environment);

    public abstract void writeTo(JSONObject json);

    // Called when the value is missing from the environment.
    public abstract void reportMissing();

    // Whether the value is a version, so that strings are compared by their numeric parts.
    public boolean isVersion(Environment environment) {
        return isVersion(getValue(environment), VERSION);
    }

    static boolean isVersion(Object value, Pattern format) {
        return value instanceof String && format.matcher((String) value).matches();
    }
}
