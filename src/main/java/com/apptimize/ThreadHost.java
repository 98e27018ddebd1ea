package com.apptimize;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What a UserIdTask or EntryFlushTask runs for: a user-id change and an entry addition on its
 * looper thread, or, while the SDK is disabled, a call kept in the owner's pending list. Nothing
 * builds one.
 */
final class ThreadHost {
    Owner owner;
    private Handler handler;
    private String userId;

    void checkThread() {
        if (Looper.myLooper() != handler.getLooper()) {
            throw new IllegalStateException("Not on the host thread");
        }
    }

    synchronized void applyUserId(String userId) {
        this.userId = userId;
    }

    void storeEntry(PendingEntry entry, FlushingEntryStore store) {
        store.add(entry.build());
    }

    /** What the host works for: the SDK's settings and the calls kept while it is disabled. */
    static final class Owner {
        final SdkComponents env;
        final PendingCalls pendingCalls = new PendingCalls();

        Owner(SdkComponents env) {
            this.env = env;
        }
    }

    /** Calls (a tag and the arguments) made while the SDK was disabled, oldest first. */
    static final class PendingCalls {
        private final List<List<Object>> calls = new ArrayList<>();

        synchronized void add(String tag, Object... args) {
            List<Object> call = new ArrayList<>();
            call.add(tag);
            call.addAll(Arrays.asList(args));
            calls.add(call);
        }

    }
}
