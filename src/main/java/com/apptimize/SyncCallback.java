package com.apptimize;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A callback which readies the entity, fetching configuration first if needed.
 */
class SyncCallback implements ChannelCallback
{
    final UserGroups owner;

    SyncCallback(UserGroups owner)
    {
        this.owner = owner;
    }


    @Override
    public void onSend(ExperimentConfig e, NamedRunnable r)
    {
        syncInternal(e, r, SyncMode.SEND);
    }


    @Override
    public void onReceive(ExperimentConfig e, NamedRunnable r)
    {
        syncInternal(e, r, SyncMode.RECEIVE);
    }


    private void syncInternal(ExperimentConfig e, NamedRunnable r, final SyncMode mode)
    {
        // If this isn't a config group, we don't need any config.
        if (!(e instanceof ConfigGroup)) {
            r.run();
            return;
        }

        Set<String> allOwners;

        try {

            // Get the user groups this entity depends on.

            allOwners = UserGroups.requiredUserGroups((ConfigGroup)e, findStoreFor(e));

        } catch (ConditionException mx) {

            Logger.warningAlwaysThrowable(UserGroups.TAG, warningMessage, mx);

            // Only the receive path still runs the callback after a failure.
            if (mode == SyncMode.RECEIVE) {
                r.run();
            }
            return;
        }

        owner.trackUserGroups(allOwners);

        HashSet<String> tosync = new HashSet<String>(allOwners);
        tosync.removeAll(owner.configs.keySet());

        // If all are synced already, just run the callback.
        if (tosync.isEmpty()) {
            r.run();
        } else {

            // Otherwise, we need to fetch these configurations.
            final AtomicInteger remaining = new AtomicInteger(tosync.size());

            for (String t : tosync) {
                submitFetch(t, new UserGroupFetchCallback(this, remaining, r, mode));
            }
        }
    }


    private Environment findStoreFor(ExperimentConfig e)
    {
        return owner.storeProvider.get().storeFor(e.getType());
    }


    private void submitFetch(String ugid, UserGroupFetchCallback cb)
    {
        owner.executor.submit(new UserGroupFetchTask(this, ugid, cb));
    }

    private static final String warningMessage = decode("");

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String masked)
    {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 43;
                    break;
                case 1:
                    mask = 34;
                    break;
                case 2:
                    mask = 64;
                    break;
                case 3:
                    mask = 43;
                    break;
                default:
                    mask = 117;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
