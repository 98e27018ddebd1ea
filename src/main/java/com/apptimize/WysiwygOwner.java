package com.apptimize;

import org.json.JSONObject;

// Takes the visual editor's messages for the activity tree: editor data is applied on the
// front activity, other messages go to the dashboard through the config sync's tracker.
class WysiwygOwner {
    final ConfigSync owner;
    final ActivityTracker host;

    WysiwygOwner(ConfigSync owner, ActivityTracker host) {
        this.owner = owner;
        this.host = host;
    }

    void setWysiwygData(JSONObject data) {
        host.scheduler.schedule(new WysiwygActivityTask(this, data));
    }

    void dispatch(JSONObject message) {
        host.scheduler.post(new DashboardSendTask(this, message));
    }
}
