/*
 * Sends the live dashboard a message of type configsApplied that lists the configs held by the
 * store of the ConfigSync behind the given ConfigApplyTask, using that sync's tracker.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// Tells the live dashboard which configs a refresh applied; runs off the main thread.
class ConfigApplyCallback extends NamedRunnable {
    static final String TYPE_APPLIED = "configsApplied";

    final ConfigApplyTask owner;

    ConfigApplyCallback(ConfigApplyTask task) {
        owner = task;
    }

    @Override
    public void run() {
        ConfigSync sync = owner.owner;
        try {
            JSONObject message = new JSONObject();
            message.put("type", TYPE_APPLIED);
            message.put("configs", sync.configStore.getConfigs());
            sync.tracker.sendOrQueue(message);
        } catch (JSONException e) {
            // A JSON failure is only logged, so no message goes out for that run.
            Logger.warningLocalThrowable(ConfigSync.LOG_TAG, "ack", e);
        }
    }
}
