/*
 * Activity callback that forwards each activity to owner.host.attach, reading host when it runs
 * rather than at construction.
 */
package com.apptimize;

import android.app.Activity;

class NestedActivityRelay extends ActivityCallback
{
    final ActivityOwner owner;

    NestedActivityRelay(ActivityOwner owner)
    {
        this.owner = owner;
    }

    @Override
    public void run(Activity activity)
    {
        owner.host.attach(activity);
    }
}
