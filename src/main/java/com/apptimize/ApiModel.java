package com.apptimize;

import android.graphics.drawable.Drawable;

import org.json.JSONObject;

// Describes a drawable so it can be sent as JSON and rebuilt; the Container holds the
// wrappers (insets) around it.
public abstract class ApiModel {
    private Container container;

    protected ApiModel(Container container) {
        this.container = container;
    }

    // gives the drawables of this model back to the resolver
    public abstract void applyTo(DrawableUriResolver resolver);

    // builds the bare drawable; parent is the enclosing model, or null
    public abstract Drawable createDrawable(ApiModel parent);

    public abstract String getLabel();

    // the drawable with its wrappers
    public Drawable toDrawable(ApiModel parent) {
        Drawable drawable = createDrawable(parent);
        return container == null ? drawable : container.wrap(drawable);
    }

    public void setExtras(Container container) {
        this.container = container;
    }

    public void writeExtras(JSONObject json) {
        if (container != null) {
            container.writeTo(json);
        }
    }
}
