/*
 * Keeps an in-memory list of events to upload, guarded by the tracker's lock. The track methods
 * build JSON events with a kind, name, time and user and append them unless the tracker is
 * stopped. Once setStorage has run, named events are also written through the flusher on the
 * dispatcher's thread, and previously stored rows are loaded into the front of the list. After a
 * 2xx upload, onUploaded drops the sent events from memory and from the stored rows.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

// Events waiting to be uploaded with the results
public class EventTracker {
    private static final String TAG = EventTracker.class.getSimpleName();
    static final String KEY_KIND = "kind";
    static final String KEY_NAME = "name";
    static final String KEY_PARAMS = "params";
    static final String KEY_TIME = "time";
    static final String KEY_USER = "user";
    static final String KEY_TESTS = "tests";
    static final String KEY_ENROLLED = "enrolled";
    static final String KEY_PREVIOUS_CONFIG = "previousConfig";
    static final String KIND_DETAILS = "details";
    static final String KIND_RUN = "run";
    static final String KIND_ENROLLMENT = "enrollment";
    static final String KIND_CONFIG = "config";

    /**
     * Holds JSONObjects from the track methods and from storage, and AttributeMaps from addEvents;
     * dropEvents and onUploaded remove entries by equals.
     */
    private final List<Object> pending = new ArrayList<>();
    private String userId;
    private boolean stopped;
    private EventFlusher flusher;
    private Dispatcher dispatcher;
    private LazyDatabase database;

    public EventTracker(String userId) {
        this.userId = userId;
    }

    public synchronized void setUserId(String userId) {
        this.userId = userId;
    }

    public synchronized void stop() {
        // stopped is only ever set to true: from here on add discards events, so nothing new is
        // stored, and clearStored does nothing.
        stopped = true;
        if (flusher != null) {
            flusher.stop();
        }
    }

    // Tracked events are also written to the database, on the dispatcher's thread; the ones stored
    // before are read back first and go out with the next upload
    public synchronized void setStorage(EventFlusher flusher, Dispatcher dispatcher, LazyDatabase database) {
        this.flusher = flusher;
        this.dispatcher = dispatcher;
        this.database = database;
        final LazyDatabase storage = database;
        // Loading runs later on the dispatcher, so events tracked before it completes end up
        // behind the stored ones, which are inserted at index 0.
        dispatcher.execute(new Runnable() {
            @Override
            public void run() {
                StorageSession session = storage.getDatabase().openSession();
                try {
                    List<JSONObject> stored = session.queryAll();
                    synchronized (EventTracker.this) {
                        pending.addAll(0, stored);
                    }
                } finally {
                    session.end();
                }
            }
        });
    }

    // Once the server took the events, the stored rows of the sent ones are dropped; the other rows stay
    private synchronized void clearStored(final List<?> sent) {
        // Nothing is cleared before setStorage or after stop.
        if (flusher == null || stopped) {
            return;
        }
        final LazyDatabase storage = database;
        final EventFlusher target = flusher;
        dispatcher.execute(new Runnable() {
            @Override
            public void run() {
                target.flush();
                DatabaseCallbacks transaction = new DatabaseCallbacks(storage.getDatabase());
                try {
                    List<JSONObject> rows = transaction.queryAll();
                    List<String> texts = new ArrayList<>();
                    // Rows are matched by their JSON text. Each sent event removes at most one row
                    // whose text equals String.valueOf(event), so two identical rows both go only
                    // if two matching events were sent. texts and rows stay aligned by index, so
                    // one index removes from both.
                    for (JSONObject row : rows) {
                        texts.add(row.toString());
                    }
                    for (Object event : sent) {
                        int index = texts.indexOf(String.valueOf(event));
                        if (index >= 0) {
                            texts.remove(index);
                            rows.remove(index);
                        }
                    }
                    // The remaining rows are written back as the new batch. The transaction is
                    // marked successful only when nothing threw before, and end runs in every
                    // case.
                    transaction.onBatchUpdated(rows);
                    transaction.markSuccessful();
                } finally {
                    transaction.end();
                }
            }
        });
    }

    // The upload sends what the record writes, and the database keeps the same
    public void trackEvent(String name, EventType type, Map<String, Object> params) {
        // A JSONException from toJson is logged, and the event is then neither queued nor stored.
        BaseRecord record = EventRecord.newBuilder().setEventName(name).setKey(type).setProperties(params).build();
        try {
            // store runs only when add kept the event, so nothing is written after stop.
            if (add(record.toJson())) {
                store(record);
            }
        } catch (JSONException e) {
            Logger.warningThrowable(TAG, name, e);
        }
    }

    private synchronized void store(final BaseRecord record) {
        // Before setStorage there is no flusher, and the event lives only in memory.
        if (flusher != null) {
            final EventFlusher target = flusher;
            dispatcher.execute(new Runnable() {
                @Override
                public void run() {
                    target.addEvent(record);
                }
            });
        }
    }

    public void trackEventDetails(String name, Map<String, Object> details) {
        JSONObject event = create(KIND_DETAILS, name);
        // With a null details map, null is put under params; org.json's put with a null value
        // removes the key, so the event then has no params.
        put(event, KEY_PARAMS, details == null ? null : new JSONObject(details));
        add(event);
    }

    public void trackTestRun(TestSnapshot test) {
        JSONObject event = create(KIND_RUN, null);
        // A run event lists exactly one test and has no enrolled array.
        put(event, KEY_TESTS, tests(null, java.util.Collections.singletonList(test)));
        add(event);
    }

    public void trackEnrollments(Set<Long> enrolled, List<TestSnapshot> tests) {
        JSONObject event = create(KIND_ENROLLMENT, null);
        put(event, KEY_TESTS, tests(enrolled, tests));
        add(event);
    }

    public void trackConfigChange(int previousConfigId, Set<Long> enrolled, List<TestSnapshot> tests) {
        JSONObject event = create(KIND_CONFIG, null);
        // Also records which config id was in effect before the change.
        put(event, KEY_PREVIOUS_CONFIG, previousConfigId);
        put(event, KEY_TESTS, tests(enrolled, tests));
        add(event);
    }

    public synchronized void addEvents(List<AttributeMap> events) {
        // Added without the stopped check and without storing, unlike the track methods.
        pending.addAll(events);
    }

    public synchronized void dropEvents(List<AttributeMap> events) {
        pending.removeAll(events);
    }

    public synchronized List<Object> getPendingEvents() {
        return new ArrayList<>(pending);
    }

    public synchronized boolean hasPendingEvents() {
        return !pending.isEmpty();
    }

    // Drops what was sent once the server took it
    public void onUploaded(List<?> sent, HttpURLConnection response) {
        try {
            // Any status outside 200 to 299 keeps the events for a later attempt; integer division
            // maps 204 to 2 and 304 to 3.
            if (response.getResponseCode() / 100 != 2) {
                return;
            }
        } catch (IOException e) {
            Logger.warningThrowable(TAG, String.valueOf(response.getURL()), e);
            return;
        } finally {
            // The connection is disconnected on every path, including after a 2xx, before the
            // events are dropped.
            response.disconnect();
        }
        synchronized (this) {
            pending.removeAll(sent);
        }
        clearStored(sent);
    }

    private synchronized JSONObject create(String kind, String name) {
        JSONObject event = new JSONObject();
        put(event, KEY_KIND, kind);
        // A null name, as in run, enrollment and config events, leaves out the name key, since
        // putting null removes it.
        put(event, KEY_NAME, name);
        put(event, KEY_TIME, System.currentTimeMillis());
        put(event, KEY_USER, userId);
        return event;
    }

    private synchronized boolean add(JSONObject event) {
        if (!stopped) {
            pending.add(event);
        }
        // Reports whether the event was kept.
        return !stopped;
    }

    private static JSONObject tests(Set<Long> enrolled, List<TestSnapshot> tests) {
        JSONObject out = new JSONObject();
        JSONArray list = new JSONArray();
        for (TestSnapshot test : tests) {
            JSONArray item = new JSONArray();
            // Each test becomes an array of the longs from toArray. enrolled is null for run
            // events, which leaves that key out.
            for (long value : test.toArray()) {
                item.put(value);
            }
            list.put(item);
        }
        put(out, KEY_TESTS, list);
        put(out, KEY_ENROLLED, enrolled == null ? null : new JSONArray(enrolled));
        return out;
    }

    /**
     * JSON errors are logged rather than thrown, so a field that cannot be put, such as a
     * non-finite number, is simply missing from the event.
     */
    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            Logger.warningThrowable(TAG, key, e);
        }
    }
}
