/*
 * Returns the drawable wrapped inside an InsetDrawable, suppressing the NewApi lint check on that
 * call.
 */
package com.apptimize;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

class InsetDrawableHelper {
    @SuppressLint({"NewApi"})
    public static Drawable getWrappedDrawable(InsetDrawable insetDrawable) {
        return insetDrawable.getDrawable();
    }
}
