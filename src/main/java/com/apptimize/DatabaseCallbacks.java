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
        DatabaseManager.access$600(manager, database, key, value);
    }

    @Override
    public void onRecordRemoved(String key) {
        DatabaseManager.access$700(manager, database, key);
    }

    @Override
    public void onBatchLoaded(List<BaseRecord> batch) {
        DatabaseManager.access$900(manager, database, batch);
    }

    @Override
    public void onBatchUpdated(List<JSONObject> updates) {
        DatabaseManager.access$1000(manager, database, updates);
    }
}
