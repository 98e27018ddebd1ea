package com.apptimize;

import java.util.List;

import org.json.JSONObject;

/** A write transaction on the event and key/value tables of a {@link DatabaseManager}. */
interface EventTransaction {
    void onRecordChanged(String key, String value);

    void onRecordRemoved(String key);

    void onBatchLoaded(List<BaseRecord> batch);

    void onBatchUpdated(List<JSONObject> updates);

    void markSuccessful();

    void end();
}
