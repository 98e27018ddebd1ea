/*
 * Applies the owner's styles to the host's style state and notifies listeners, but only while the
 * host's style version still matches the one the owner holds.
 */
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
    public void run(Activity activity)
    {
        // Read once, so a change during notification has no effect; a nonzero value stops after
        // the first listener.
        int instrumented = ActivityTracker.stopEarly;

        if (!JsonUtils.isEqual(owner.host.styleState.getVersion(), owner.styleVersion))
        {
            return;
        }

        owner.host.styleState.setStyles(owner.styles);

        for (final StyleListener listener : owner.host.getStyleListeners())
        {
            listener.onStylesChanged(owner.host.styleState);

            if (instrumented != 0)
            {
                break;
            }
        }
    }
}
