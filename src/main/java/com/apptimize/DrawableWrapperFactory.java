/*
 * Maps an Android Drawable to a model object by its concrete type. A null drawable gives a
 * NullDrawableRenderer; otherwise the unwrapped drawable is turned into a bitmap, solid-color or
 * state-list model, and any other type raises UnsupportedDrawableException.
 */
package com.apptimize;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.util.ArrayList;

public class DrawableWrapperFactory {

    public static ApiModel wrapDrawable(Drawable drawable) {
        if (drawable == null) {
            return new NullDrawableRenderer();
        }
        // The model keeps the Container built from the drawable as passed in, while the type test
        // and the model's contents use the unwrapped inner drawable.
        Container element = Container.of(drawable);
        Drawable unwrapped = Container.unwrap(drawable);

        if (unwrapped instanceof BitmapDrawable) {
            return new BitmapComponent(element, (BitmapDrawable) unwrapped);

        } else if (unwrapped instanceof ColorDrawable) {
            return new SolidColorElement(element, ((ColorDrawable) unwrapped).getColor());

        } else if (unwrapped instanceof StateListDrawable) {
            return new StateListElement(element, (StateListDrawable) unwrapped, new ArrayList<>());

        } else {
            throw new UnsupportedDrawableException(unwrapped);
        }
    }
}
