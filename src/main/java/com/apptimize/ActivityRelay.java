/*
 * Activity callback that passes each activity it runs with to its host's attach method.
 */
package com.apptimize;

import android.app.Activity;

class ActivityRelay extends ActivityCallback
{
    final ActivityHost host;

    ActivityRelay(final ActivityHost host)
    {
        this.host = host;
    }

    @Override
    public void run(Activity activity)
    {
        host.attach(activity);
    }
}
