/*
 * Forwards record and batch events to a DatabaseManager, passing the database field inherited from
 * TransactionHelper with each call. Single-record changes become putValue or removeValue, loaded
 * batches are appended with addEvents, and updated batches go through replaceEvents.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public class DatabaseCallbacks extends TransactionHelper implements EventTransaction {
    final DatabaseManager manager;

    public DatabaseCallbacks(DatabaseManager manager) {
        super(manager);
        this.manager = manager;
    }

    @Override
    public void onRecordChanged(String key, String value) {
        manager.putValue(database, key, value);
    }

    @Override
    public void onRecordRemoved(String key) {
        manager.removeValue(database, key);
    }

    @Override
    public void onBatchLoaded(List<BaseRecord> batch) {
        manager.addEvents(database, batch);
    }

    @Override
    public void onBatchUpdated(List<JSONObject> updates) {
        manager.replaceEvents(database, updates);
    }
}
