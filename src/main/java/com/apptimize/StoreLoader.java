/*
 * Resolves the file through StoreFiles, reads all its bytes as UTF-8 and publishes a Store
 * carrying the file's modification time into the shared AtomicReference, where other threads can
 * pick it up. Nothing is published when a reader finds no file, creation fails, or an IOException
 * occurs; the reference then keeps its old value.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads a marker file into a Store. A read-only store consumes its file; a writable one creates it when missing.
 */
final class StoreLoader implements Runnable {
    private final Context context;
    private final String fileName;
    private final AtomicReference<Store> storeRef;
    private final boolean writable;

    StoreLoader(Context context, String fileName, AtomicReference<Store> storeRef, boolean writable) {
        this.context = context;
        this.fileName = fileName;
        this.storeRef = storeRef;
        this.writable = writable;
    }

    @Override
    public void run() {
        File file = StoreFiles.getFileIn(context, fileName);
        try {
            if (!file.isFile()) {
                // A newly created file is empty, so a writable loader then publishes empty details
                // with the creation time.
                if (!writable || !file.createNewFile()) {
                    return;
                }
            }
            String details;
            try (FileInputStream in = new FileInputStream(file)) {
                details = new String(ChecksumUtil.readFully(in), StandardCharsets.UTF_8);
            }
            storeRef.set(new Store(details, new Date(file.lastModified())));
            // Deletion follows publishing, so a failed delete only logs and the contents are still
            // used.
            if (!writable && !file.delete()) {
                Logger.debugLocal(StoreFiles.TAG, fileName);
            }
        } catch (IOException e) {
            Logger.debugLocalThrowable(StoreFiles.TAG, fileName, e);
        }
    }
}
