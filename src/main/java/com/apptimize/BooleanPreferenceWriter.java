/*
 * Holds one key and boolean value fixed at construction, and in apply stages them into the
 * caller's SharedPreferences editor without committing it.
 */
package com.apptimize;

import android.content.SharedPreferences;

class BooleanPreferenceWriter
        implements PrefsEditor
{
    final PreferenceStore owner;
    final String key;
    final boolean value;

    BooleanPreferenceWriter(PreferenceStore p, String key, boolean value)
    {
        this.owner = p;
        this.key = key;
        this.value = value;
    }


    @Override
    public void apply(SharedPreferences preferences, SharedPreferences.Editor editor)
    {
        editor.putBoolean(key, value);
    }
}
