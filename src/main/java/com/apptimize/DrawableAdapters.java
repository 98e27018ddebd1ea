/*
 * Builds a mapper adapter that turns a Drawable into its JSON model, using a converter tied to a
 * resolver, and turns that JSON back into a Drawable.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;

import org.json.JSONException;
import org.json.JSONObject;

// Adapts drawables to their JSON model and back, resolving images through a resolver.
final class DrawableAdapters {
    static final ApMappers DRAWABLE = ApMappers.DRAWABLE;

    private DrawableAdapters() {
    }

    static Mapper.Adapter forSource(DrawableUriResolver resolver) {
        // Each call creates its own converter, which both directions of the returned adapter
        // share.
        final Converter<JSONObject, ApiModel> converter = ConverterFactory.create(resolver);
        return new Mapper.Adapter() {
            @Override
            public Object toJson(Object value) {
                // Casts the value, so anything that is not a Drawable raises a ClassCastException.
                return converter.serialize(DrawableWrapperFactory.wrapDrawable((Drawable) value));
            }

            @Override
            public Object fromJson(Object json) throws JSONException {
                if (!(json instanceof JSONObject)) {
                    // Anything other than a JSONObject is rejected, with its text as the exception
                    // message.
                    throw new JSONException(String.valueOf(json));
                }
                // Deserializes the JSON into the model, then builds the drawable from it, passing
                // null as the argument.
                return converter.deserialize((JSONObject) json).toDrawable(null);
            }
        };
    }
}
