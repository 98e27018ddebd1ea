package com.apptimize;

import org.json.JSONException;

// A condition of the config that can not be read or resolved.
public class ConditionException extends JSONException {
    public ConditionException(String message) {
        super(message);
    }
}
