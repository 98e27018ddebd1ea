/*
 * Runs on an executor to pass one JSON message to the owner's tracker, which sends it at once or
 * queues it until the session is running.
 */
package com.apptimize;

import org.json.JSONObject;

class DashboardSendTask extends NamedRunnable {
    final JSONObject message;

    final WysiwygOwner outer;

    DashboardSendTask(final WysiwygOwner wysiwygOwner, final JSONObject jsonMessage) {
        outer = wysiwygOwner;
        message = jsonMessage;
    }

    @Override
    public void run() {
        outer.owner.tracker.sendOrQueue(message);
    }
}
