package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

/** The SDK's SharedPreferences; every change goes through {@link #perform}. */
final class PreferenceStore {
    private static final PreferenceStore instance = new PreferenceStore();
    private static final String FILE_NAME = PreferenceStore.class.getName();

    private SharedPreferences preferences;

    private PreferenceStore() {
    }

    static PreferenceStore getInstance() {
        return instance;
    }

    /** Loads the preferences so that later reads do not wait for the disk. */
    void init(Context context) {
        getPreferences(context);
    }

    synchronized SharedPreferences getPreferences(Context context) {
        if (preferences == null) {
            preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    String getString(Context context, String key, String defValue) {
        AtomicReference<String> value = new AtomicReference<>();
        try {
            new PreferenceStringReader(this, value, context, key, defValue).run();
        } catch (ClassCastException e) {
            // the key holds a value of another type (keys may coincide): no string stored
            return defValue;
        }
        return value.get();
    }

    boolean getBoolean(Context context, String key, boolean defValue) {
        StrictMode.ThreadPolicy old = StrictMode.allowThreadDiskReads();
        try {
            return getPreferences(context).getBoolean(key, defValue);
        } catch (ClassCastException e) {
            // the key holds a value of another type (keys may coincide): no flag stored
            return defValue;
        } finally {
            StrictMode.setThreadPolicy(old);
        }
    }

    void putString(Context context, final String key, final String value) {
        perform(context, new PrefsEditor() {
            @Override
            public void apply(SharedPreferences preferences, SharedPreferences.Editor editor) {
                editor.putString(key, value);
            }
        });
    }

    void putBoolean(Context context, String key, boolean value) {
        perform(context, new BooleanPreferenceWriter(this, key, value));
    }

    /** Lets the editor read and change the preferences, then commits its changes. */
    synchronized void perform(Context context, PrefsEditor change) {
        StrictMode.ThreadPolicy old = StrictMode.allowThreadDiskWrites();
        try {
            SharedPreferences prefs = getPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            change.apply(prefs, editor);
            editor.commit();
        } finally {
            StrictMode.setThreadPolicy(old);
        }
    }
}
