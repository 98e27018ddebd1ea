/*
 * Wraps the DisplayMetrics overload of Bitmap.createBitmap so the bitmap takes that display's
 * density, keeping the API-level lint suppression in one place.
 */
package com.apptimize;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

class BitmapUtil {
    @SuppressLint("NewApi")
    public static Bitmap createBitmap(DisplayMetrics displayMetrics, int width, int height,
            Bitmap.Config config) {
        return Bitmap.createBitmap(displayMetrics, width, height, config);
    }
}
