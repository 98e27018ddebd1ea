package com.apptimize;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs user-id changes and entry additions on its own looper thread. While the SDK is disabled
 * the calls are only kept in the owner's pending list.
 */
final class ThreadHost {
    final Owner owner;
    private final Handler handler;
    private String userId;

    ThreadHost(Owner owner) {
        this.owner = owner;
        LooperThread thread = new LooperThread(this);
        thread.start();
        this.handler = new Handler(thread.awaitLooper());
    }

    void setUserId(String userId) {
        handler.post(new UserIdTask(this, userId));
    }

    void addEntry(ac entry, ut store) {
        handler.post(new EntryFlushTask(this, entry, store));
    }

    synchronized String getUserId() {
        return userId;
    }

    private void checkThread() {
        if (Looper.myLooper() != handler.getLooper()) {
            throw new IllegalStateException("Not on the host thread");
        }
    }

    private synchronized void applyUserId(String userId) {
        this.userId = userId;
    }

    private void storeEntry(ac entry, ut store) {
        store.add(entry.build());
    }

    static void _access$100(ThreadHost host) {
        host.checkThread();
    }

    static void _access$500(ThreadHost host, String userId) {
        host.applyUserId(userId);
    }

    static void _access$700(ThreadHost host, ac entry, ut store) {
        host.storeEntry(entry, store);
    }

    /** What the host works for: the SDK's settings and the calls kept while it is disabled. */
    static final class Owner {
        final ConfigProvider2 env;
        final PendingCalls pendingCalls = new PendingCalls();

        Owner(ConfigProvider2 env) {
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
