package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** Something the debug analytics log can write as JSON. */
abstract class JsonLoggable {
    static boolean toggle;

    abstract JSONObject toJson() throws JSONException;
}
