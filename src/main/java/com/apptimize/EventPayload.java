/*
 * A JSONObject built from a pending event's JSON: every key is copied in, then the timestamp is
 * put under PendingEvent.KEY_TIMESTAMP, replacing any value the event had there. A JSONException
 * from any put reaches the caller.
 */
package com.apptimize;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

// One entry of DashboardClient.sendBatch: the pending event's fields with its timestamp.
class EventPayload extends JSONObject {
    final DashboardClient outer;
    final EventContext context;

    EventPayload(DashboardClient tracker, Long timestamp, PendingEvent event, EventContext context) throws JSONException {
        outer = tracker;
        this.context = context;
        JSONObject source = event.toJson();
        for (Iterator<String> keys = source.keys(); keys.hasNext(); ) {
            String key = keys.next();
            put(key, source.get(key));
        }
        put(PendingEvent.KEY_TIMESTAMP, timestamp);
    }
}
