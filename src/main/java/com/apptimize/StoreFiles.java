/*
 * Helper methods that find the app's private files directory and open a Store by submitting a
 * StoreLoader to the SdkComponents executor. Both temporarily relax the StrictMode thread policy
 * and restore the previous policy in finally blocks, even when the call throws.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

public class StoreFiles {
    public static final String TAG = StoreFiles.class.getSimpleName();

    public static File getFilesDirSafely(Context context) {
        // Disk reads are allowed only around getFilesDir, so callers on a thread that forbids them
        // do not trip StrictMode.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
        try {
            return context.getFilesDir();
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    public static File getFileIn(Context context, String name) {
        return new File(getFilesDirSafely(context), name);
    }

    public static Store openStore(Context context, SdkComponents configProvider, String fileName) {
        return openStoreInternal(context, configProvider, fileName, false);
    }

    public static Store openWritableStore(Context context, SdkComponents configProvider, String fileName) {
        return openStoreInternal(context, configProvider, fileName, true);
    }

    private static Store openStoreInternal(Context context, SdkComponents configProvider, String fileName, boolean writable) {
        AtomicReference<Store> storeRef = new AtomicReference<>(null);
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            // submit does not wait for the loader, so the returned Store is whatever the loader
            // has stored by then, or null if it has not finished.
            configProvider.getExecutor().submit(new StoreLoader(context, fileName, storeRef, writable));
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
        return storeRef.get();
    }
}
