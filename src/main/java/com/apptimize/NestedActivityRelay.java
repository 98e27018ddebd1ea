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
    public void a(Activity activity)
    {
        owner.host.attach(activity);
    }
}
