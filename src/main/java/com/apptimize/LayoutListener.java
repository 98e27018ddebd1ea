/*
 * On every global layout pass of the view tree it is registered with, asks the ConfigSync's
 * scheduler to schedule its work.
 */
package com.apptimize;

import android.view.ViewTreeObserver;

class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ConfigSync configSync;

    LayoutListener(ConfigSync configSync) {
        this.configSync = configSync;
    }

    public void onGlobalLayout() {
        this.configSync.scheduler.schedule();
    }
}
