package com.apptimize;

import android.graphics.drawable.Drawable;

// A drawable of a kind that cannot be described or replaced, so the property holding it
// cannot be read.
class UnsupportedDrawableException extends TraversalException {
    UnsupportedDrawableException(Drawable drawable) {
        super(drawable == null ? null : drawable.getClass().getName(), null);
    }
}
