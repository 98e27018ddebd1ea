/*
 * A deferred preferences edit that puts one long under its key into the editor it is given,
 * leaving commit or apply to the caller.
 */
package com.apptimize;

import android.content.SharedPreferences;

class LongPreferenceWriter implements PrefsEditor {
    final PreferenceStore store;
    final String key;
    final long value;

    LongPreferenceWriter(PreferenceStore store, String key, long value) {
        this.store = store;
        this.key = key;
        this.value = value;
    }

    @Override
    public void apply(SharedPreferences prefs, SharedPreferences.Editor editor) {
        editor.putLong(key, value);
    }
}
