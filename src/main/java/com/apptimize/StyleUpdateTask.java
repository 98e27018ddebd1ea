package com.apptimize;

import android.app.Activity;

class StyleUpdateTask extends ActivityCallback
{
    final StyleOwner owner;

    StyleUpdateTask(StyleOwner owner)
    {
        this.owner = owner;
    }

    @Override
    public void a(Activity activity)
    {
        int instrumented = ActivityTracker.b;

        if (!JsonUtils.isEqual(owner.host.styleState.d(), owner.styleVersion))
        {
            return;
        }

        owner.host.styleState.a(owner.styles);

        for (final StyleListener listener : owner.host.a())
        {
            listener.a(owner.host.styleState);

            if (instrumented != 0)
            {
                break;
            }
        }
    }
}
