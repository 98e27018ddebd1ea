/*
 * Maps keys to ConfigListeners in registration order. start reads each key's stored string from
 * the database, parses it as a JSON array and passes it to that key's listener, and flush writes
 * the store's JSON under each key. A listener must be registered before start to be loaded.
 */
package com.apptimize;

import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loads a store's persisted entries from the database under a key and writes them back on flush.
 */
final class EventPipeline {
    static final String SETTINGS = "settings";
    private static final String TAG = EventPipeline.class.getSimpleName();

    private final SettingsStore store;
    private final LazyDatabase timeline;
    private final SdkComponents context;
    private final Map<String, ConfigListener> listeners = new LinkedHashMap<>();

    EventPipeline(SettingsStore store, LazyDatabase timeline, SdkComponents context) {
        this.store = store;
        this.timeline = timeline;
        this.context = context;
    }

    void register(String key, ConfigListener listener) {
        listeners.put(key, listener);
    }

    void start() {
        DatabaseManager database = timeline.getDatabase();
        SQLiteDatabase db = database.getReadableDatabase();
        for (Map.Entry<String, ConfigListener> entry : listeners.entrySet()) {
            String stored = database.querySingleColumn(db, entry.getKey());
            // A key with nothing stored is skipped, and its listener is not called.
            if (stored == null) {
                continue;
            }
            try {
                entry.getValue().onLoaded(new JSONArray(stored));
            } catch (JSONException e) {
                Logger.warningThrowable(TAG, entry.getKey(), e);
            }
        }
    }

    void flush() {
        DatabaseManager database = timeline.getDatabase();
        SQLiteDatabase db = database.getWritableDatabase();
        for (String key : listeners.keySet()) {
            // Every key receives the same text, the whole store's JSON, not a part for its own
            // listener.
            database.putValue(db, key, store.toJson().toString());
        }
    }
}
