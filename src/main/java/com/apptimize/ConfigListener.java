package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;

// Receives the stored settings that the pipeline loads and hands them to their store
final class ConfigListener {
    final SettingsStore store;

    ConfigListener(SettingsStore store) {
        this.store = store;
    }

    void onLoaded(JSONArray array) throws JSONException {
        store.setEntries(array);
    }
}
