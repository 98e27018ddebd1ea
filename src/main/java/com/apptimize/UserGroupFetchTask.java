package com.apptimize;

// Fetches one user group's config on the user groups' executor.
class UserGroupFetchTask implements Runnable
{
    final SyncCallback owner;
    private final String userGroupId;
    private final UserGroupFetchCallback callback;

    UserGroupFetchTask(SyncCallback owner, String userGroupId, UserGroupFetchCallback callback)
    {
        this.owner = owner;
        this.userGroupId = userGroupId;
        this.callback = callback;
    }

    @Override
    public void run()
    {
        boolean success = false;
        try {
            success = owner.owner.fetchGroup(userGroupId);
        } finally {
            callback.onFetched(success);
        }
    }
}
