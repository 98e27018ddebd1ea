package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// Describes one dynamic variable for the dashboard: key, type, default and current local value.
class VariablePayload extends JSONObject {
    final DashboardClient outer;

    @SuppressWarnings("unchecked")
    VariablePayload(DashboardClient tracker, ApptimizeVar var, String defaultValue, Object localValue) throws JSONException {
        outer = tracker;
        put("key", VarUtil.getKey(var));
        put("type", VarUtil.getType(var));
        put("defaultValue", defaultValue == null ? NULL : defaultValue);
        put("localValue", localValue == null ? NULL : wrap(localValue));
    }
}
