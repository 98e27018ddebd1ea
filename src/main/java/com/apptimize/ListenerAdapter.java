/*
 * onEvent always hands the event to the owner's sendOrQueue. Each of the seven other callbacks
 * forwards to owner.listener, which is read fresh on every call, and drops the call silently when
 * that listener is null.
 */
package com.apptimize;

import org.json.JSONObject;

// Lets an DashboardClient stand in an ObserverRegistry as an EventListener: log events go to the
// dashboard (queued until the session is running), dashboard commands go on to the tracker's listener.
class ListenerAdapter implements EventListener {
    /**
     * The listener is read through this reference on each callback, so a listener the owner
     * assigns later takes effect from the next message on.
     */
    final DashboardClient owner;

    ListenerAdapter(DashboardClient owner) {
        this.owner = owner;
    }

    @Override
    public void onEvent(JSONObject event) {
        // Log events never consult owner.listener; sendOrQueue alone decides whether to send now
        // or queue.
        owner.sendOrQueue(event);
    }

    @Override
    public void onRefresh() {
        // While the owner has no listener, refreshes and messages are discarded, not held for
        // later.
        if (owner.listener != null) {
            owner.listener.onRefresh();
        }
    }

    @Override
    public void onPreviewMessage(JSONObject message) {
        if (owner.listener != null) {
            owner.listener.onPreviewMessage(message);
        }
    }

    @Override
    public void onUpdateMessage(JSONObject message) {
        if (owner.listener != null) {
            owner.listener.onUpdateMessage(message);
        }
    }

    @Override
    public void onVariantMessage(JSONObject message) {
        if (owner.listener != null) {
            owner.listener.onVariantMessage(message);
        }
    }

    @Override
    public void onConfigMessage(JSONObject message) {
        if (owner.listener != null) {
            owner.listener.onConfigMessage(message);
        }
    }

    @Override
    public void onResetMessage(JSONObject message) {
        if (owner.listener != null) {
            owner.listener.onResetMessage(message);
        }
    }

    @Override
    public void onDataMessage(JSONObject message) {
        if (owner.listener != null) {
            owner.listener.onDataMessage(message);
        }
    }
}
