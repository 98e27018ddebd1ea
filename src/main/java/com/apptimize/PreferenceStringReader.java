/*
 * Reads one string preference for key through the PreferenceStore, passing defValue as the
 * fallback. It stores the result in the shared AtomicReference, which a caller holding the same
 * reference reads after the task runs.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

class PreferenceStringReader extends NamedRunnable {

    final AtomicReference value;
    final Context appContext;
    final String key;
    final String defValue;
    final PreferenceStore owner;

    PreferenceStringReader(PreferenceStore owner, AtomicReference value, Context appContext, String key, String defValue) {
        this.owner = owner;
        this.value = value;
        this.appContext = appContext;
        this.key = key;
        this.defValue = defValue;
    }

    public void run() {
        // StrictMode is relaxed for this thread around the lookup only. The finally block puts the
        // previous policy back even when getString throws.
        StrictMode.ThreadPolicy old = StrictMode.allowThreadDiskWrites();
        try {
            value.set(owner.getPreferences(appContext).getString(key, defValue));
        } finally {
            StrictMode.setThreadPolicy(old);
        }
    }
}
