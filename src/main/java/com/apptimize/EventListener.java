package com.apptimize;

import org.json.JSONObject;

// Receives the live dashboard's commands (from DashboardClient) and the SDK's own log events (from ErrorReporter).
interface EventListener {
    void onEvent(JSONObject event);

    void onRefresh();

    void onPreviewMessage(JSONObject message);

    void onUpdateMessage(JSONObject message);

    void onVariantMessage(JSONObject message);

    void onConfigMessage(JSONObject message);

    void onResetMessage(JSONObject message);

    void onDataMessage(JSONObject message);
}
