/*
 * Reads one long preference for key through the PreferenceStore, passing defValue as the fallback.
 * It stores the result in the shared AtomicReference, where a caller holding the same reference
 * can pick it up after the task runs.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

class PreferenceLongReader extends NamedRunnable {

    final AtomicReference value;
    final Context appContext;
    final String key;
    final long defValue;
    final PreferenceStore owner;

    PreferenceLongReader(PreferenceStore owner, AtomicReference value, Context appContext, String key, long defValue) {
        this.owner = owner;
        this.value = value;
        this.appContext = appContext;
        this.key = key;
        this.defValue = defValue;
    }

    public void run() {
        // Disk reads are allowed on this thread only during the lookup. The finally block restores
        // the earlier policy even if the read throws.
        StrictMode.ThreadPolicy old = StrictMode.allowThreadDiskReads();
        try {
            value.set(owner.getPreferences(appContext).getLong(key, defValue));
        } finally {
            StrictMode.setThreadPolicy(old);
        }
    }
}
