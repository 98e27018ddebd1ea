/*
 * Wraps one BitmapDrawable given at construction: it hands that same object back as its drawable,
 * and applyTo passes it to the resolver's release method.
 */
package com.apptimize;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class BitmapComponent extends ApiModel {
    private static final String label = "";
    private BitmapDrawable bitmap;

    public BitmapComponent(Container parent, BitmapDrawable bitmap) {
        super(parent);
        this.bitmap = bitmap;
    }

    public BitmapDrawable getBitmap() {
        return bitmap;
    }

    @Override
    public void applyTo(DrawableUriResolver resolver) {
        resolver.release(bitmap);
    }

    @Override
    public Drawable createDrawable(ApiModel view) {
        return bitmap;
    }

    @Override
    public String getLabel() {
        return label;
    }
}
