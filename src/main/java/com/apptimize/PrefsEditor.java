package com.apptimize;

import android.content.SharedPreferences;

/** One change to the SDK's preferences, made by {@link PreferenceStore#perform}. */
interface PrefsEditor {
    void apply(SharedPreferences preferences, SharedPreferences.Editor editor);
}
