/*
 * Describes an element drawn as a single color: createDrawable ignores the root element and
 * returns a new ColorDrawable of the stored color int, while applyTo does nothing because there is
 * no drawable URI to resolve.
 */
package com.apptimize;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class SolidColorElement extends ApiModel {
    private static final String label = "";

    private int color;

    public SolidColorElement(Container container, int color) {
        super(container);
        this.color = color;
    }

    @Override
    public void applyTo(final DrawableUriResolver drawableUriResolver) {
    }

    @Override
    public Drawable createDrawable(final ApiModel rootElement) {
        return new ColorDrawable(this.color);
    }

    public int getColor() {
        return this.color;
    }

    @Override
    public String getLabel() {
        return label;
    }
}
