package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// SessionManager's callback for an DashboardClient: greets the dashboard when the socket opens,
// hands each command to the tracker and stops sending when the session closes.
class SessionCallback {
    final DashboardClient owner;

    SessionCallback(DashboardClient owner) {
        this.owner = owner;
    }

    void onOpen() {
        try {
            JSONObject hello = new JSONObject();
            hello.put("type", "hello");
            hello.put("appKey", owner.appKey);
            hello.put("instanceId", owner.instanceId);
            hello.put("environment", owner.environment);
            hello.put("settings", new DefaultSettings(this));
            hello.put("status", new StatusDefaults());
            hello.put("scope", new ScopedJsonObject(this));
            owner.sessionManager.send(hello);
        } catch (JSONException e) {
            Logger.errorThrowable(DashboardClient.logTag, "hello", e);
        }
        owner.sendVariables();
    }

    void onMessage(JSONObject message) {
        owner.dispatchMessage(message, owner.settings);
    }

    void onClose() {
        owner.setRunning(false);
    }
}
