package com.apptimize;

import java.util.concurrent.atomic.AtomicInteger;

// Counts down the user group fetches a SyncCallback waits for, then runs its callback.
class UserGroupFetchCallback
{
    final SyncCallback owner;
    private final AtomicInteger remaining;
    private final NamedRunnable callback;
    private final SyncMode mode;

    UserGroupFetchCallback(SyncCallback owner, AtomicInteger remaining, NamedRunnable callback, SyncMode mode)
    {
        this.owner = owner;
        this.remaining = remaining;
        this.callback = callback;
        this.mode = mode;
    }

    // A failed fetch on the send path keeps the count above zero, so the callback never runs.
    void onFetched(boolean success)
    {
        if ((success || mode == SyncMode.RECEIVE) && remaining.decrementAndGet() == 0) {
            callback.run();
        }
    }
}
