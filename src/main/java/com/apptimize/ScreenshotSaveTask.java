/*
 * Runnable that passes its stored activity and bitmap to ScreenCapture.saveScreenshot for the
 * owning capture, with null and true as fixed final arguments.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

class ScreenshotSaveTask extends NamedRunnable {
    final ScreenCapture owner;

    final Bitmap shotBitmap;

    final Activity activity;

    ScreenshotSaveTask(ScreenCapture screenCapture, final Activity targetActivity, final Bitmap bitmap) {
        owner = screenCapture;
        activity = targetActivity;
        shotBitmap = bitmap;
    }

    @Override
    public void run() {
        ScreenCapture.saveScreenshot(owner, activity, shotBitmap, null, true);
    }
}
