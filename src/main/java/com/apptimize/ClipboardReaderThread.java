package com.apptimize;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

// Reads the primary clip on a thread with its own looper, as the clipboard service needs one
final class ClipboardReaderThread extends Thread {
    final Context context;
    final AtomicReference<ClipData> clip;

    ClipboardReaderThread(Context context, AtomicReference<ClipData> clip) {
        this.context = context;
        this.clip = clip;
    }

    @Override
    public void run() {
        Looper.prepare();
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null) {
            clip.set(manager.getPrimaryClip());
        }
    }
}
