package com.apptimize;

// Run on the user groups' executor for one group a config needs; nothing downloads a group's members,
// so the fetch fails.
class UserGroupFetchTask implements Runnable
{
    final SyncCallback owner;
    private final UserGroupFetchCallback callback;

    UserGroupFetchTask(SyncCallback owner, String userGroupId, UserGroupFetchCallback callback)
    {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void run()
    {
        callback.onFetched(false);
    }
}
