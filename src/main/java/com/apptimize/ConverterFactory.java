/*
 * Converts drawable models (ApiModel) to and from JSON objects tagged with a type field.
 * ModelConverter keeps one converter per type name, each wrapped by JsonEntityAdapter: serialize
 * picks the first one whose entity class matches the model and adds its type name, while
 * deserialize picks one by the type field. The state-list converter calls back into ModelConverter
 * for each child, so nested drawables go through the same table. The resolver turns bitmaps into
 * URIs and back. Failures surface as TraversalException naming the key involved.
 */
package com.apptimize;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Builds the converter between drawable models and their JSON form; image URIs go through
// the given resolver.
final class ConverterFactory {
    static final String KEY_TYPE = "type";
    static final String KEY_URI = "uri";
    static final String KEY_COLOR = "color";
    static final String KEY_STATES = "states";
    static final String KEY_STATE = "state";
    static final String KEY_DRAWABLE = "drawable";
    static final String TYPE_BITMAP = "bitmap";
    static final String TYPE_COLOR = "color";
    static final String TYPE_STATE_LIST = "stateList";
    static final String TYPE_NONE = "none";

    private ConverterFactory() {
    }

    static Converter<JSONObject, ApiModel> create(DrawableUriResolver resolver) {
        return new ModelConverter(resolver);
    }

    /**
     * cause is null when there is no underlying exception, as for an unknown type.
     */
    private static TraversalException fail(String what, Throwable cause) {
        return new TraversalException(what, cause);
    }

    private static final class ModelConverter implements Converter<JSONObject, ApiModel> {
        /**
         * Insertion order matters because serialize takes the first entry whose entity type
         * matches.
         */
        private final Map<String, Converter> byType = new LinkedHashMap<String, Converter>();

        ModelConverter(DrawableUriResolver resolver) {
            byType.put(TYPE_BITMAP, JsonEntityAdapter.wrap(new BitmapConverter(resolver)));
            byType.put(TYPE_COLOR, JsonEntityAdapter.wrap(new ColorConverter()));
            // Passing this lets a state list hold any model type, nested state lists included.
            byType.put(TYPE_STATE_LIST, JsonEntityAdapter.wrap(new StateListConverter(this)));
            byType.put(TYPE_NONE, JsonEntityAdapter.wrap(new NoneConverter()));
        }

        @Override
        @SuppressWarnings("unchecked")
        public JSONObject serialize(ApiModel model) {
            for (Map.Entry<String, Converter> entry : byType.entrySet()) {
                // isInstance also matches subclasses and is false for a null model, so null falls
                // through to the failure below.
                if (entry.getValue().getEntityType().isInstance(model)) {
                    JSONObject json = (JSONObject) entry.getValue().serialize(model);
                    try {
                        // The tag is added after the part converter has written its fields, so it
                        // replaces any type field that converter wrote.
                        json.put(KEY_TYPE, entry.getKey());
                    } catch (JSONException e) {
                        throw fail(KEY_TYPE, e);
                    }
                    return json;
                }
            }
            // No registered type matches; the message is the model's string form.
            throw fail(String.valueOf(model), null);
        }

        @Override
        @SuppressWarnings("unchecked")
        public ApiModel deserialize(JSONObject json) {
            // A missing type field gives an empty string, which maps to no converter and fails
            // like an unknown type.
            Converter converter = byType.get(json.optString(KEY_TYPE));
            if (converter == null) {
                throw fail(json.optString(KEY_TYPE), null);
            }
            return (ApiModel) converter.deserialize(json);
        }

        @Override
        public Class<JSONObject> getType() {
            return JSONObject.class;
        }

        @Override
        public Class<? extends ApiModel> getEntityType() {
            return ApiModel.class;
        }
    }

    private static final class BitmapConverter implements Converter<JSONObject, BitmapComponent> {
        private final DrawableUriResolver resolver;

        BitmapConverter(DrawableUriResolver resolver) {
            this.resolver = resolver;
        }

        @Override
        public JSONObject serialize(BitmapComponent model) {
            try {
                // Only the resolver's URI for the bitmap is stored, not the image data.
                return new JSONObject().put(KEY_URI, resolver.toUri(model.getBitmap()).toString());
            } catch (URISyntaxException e) {
                throw fail(KEY_URI, e);
            } catch (JSONException e) {
                throw fail(KEY_URI, e);
            }
        }

        @Override
        public BitmapComponent deserialize(JSONObject json) {
            try {
                // getString throws when uri is missing, which surfaces as a TraversalException for
                // uri.
                Drawable drawable = resolver.toDrawable(new URI(json.getString(KEY_URI)));
                // A result that is not a BitmapDrawable becomes a null bitmap rather than an
                // error.
                return new BitmapComponent(null, drawable instanceof BitmapDrawable ? (BitmapDrawable) drawable : null);
            } catch (URISyntaxException e) {
                throw fail(KEY_URI, e);
            } catch (JSONException e) {
                throw fail(KEY_URI, e);
            }
        }

        @Override
        public Class<JSONObject> getType() {
            return JSONObject.class;
        }

        @Override
        public Class<? extends BitmapComponent> getEntityType() {
            return BitmapComponent.class;
        }
    }

    private static final class ColorConverter implements Converter<JSONObject, SolidColorElement> {
        @Override
        public JSONObject serialize(SolidColorElement model) {
            try {
                // The color is stored as the model's int, e.g. opaque red 0xFFFF0000 is written as
                // -65536.
                return new JSONObject().put(KEY_COLOR, model.getColor());
            } catch (JSONException e) {
                throw fail(KEY_COLOR, e);
            }
        }

        @Override
        public SolidColorElement deserialize(JSONObject json) {
            try {
                return new SolidColorElement(null, json.getInt(KEY_COLOR));
            } catch (JSONException e) {
                throw fail(KEY_COLOR, e);
            }
        }

        @Override
        public Class<JSONObject> getType() {
            return JSONObject.class;
        }

        @Override
        public Class<? extends SolidColorElement> getEntityType() {
            return SolidColorElement.class;
        }
    }

    private static final class StateListConverter implements Converter<JSONObject, StateListElement> {
        private final Converter<JSONObject, ApiModel> children;

        StateListConverter(Converter<JSONObject, ApiModel> children) {
            this.children = children;
        }

        @Override
        public JSONObject serialize(StateListElement model) {
            try {
                JSONArray array = new JSONArray();
                // States and children are paired by index, so the model needs at least as many
                // children as states.
                for (int i = 0; i < model.getStates().size(); i++) {
                    JSONArray state = new JSONArray();
                    for (int value : model.getStates().get(i)) {
                        state.put(value);
                    }
                    // Each entry pairs the state's ints with the child's JSON, e.g. {state:[1,2],
                    // drawable:{type:color, color:0}}.
                    array.put(new JSONObject().put(KEY_STATE, state)
                            .put(KEY_DRAWABLE, children.serialize(model.getChildren().get(i))));
                }
                return new JSONObject().put(KEY_STATES, array);
            } catch (JSONException e) {
                throw fail(KEY_STATES, e);
            }
        }

        @Override
        public StateListElement deserialize(JSONObject json) {
            try {
                // Every field is required: a missing states, state or drawable key, or a state
                // value that is not an int, throws and fails the whole list.
                JSONArray array = json.getJSONArray(KEY_STATES);
                List<int[]> states = new ArrayList<int[]>();
                List<ApiModel> models = new ArrayList<ApiModel>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    JSONArray state = item.getJSONArray(KEY_STATE);
                    int[] values = new int[state.length()];
                    for (int j = 0; j < values.length; j++) {
                        values[j] = state.getInt(j);
                    }
                    states.add(values);
                    // Children go through the full model converter, so each one needs its own type
                    // field.
                    models.add(children.deserialize(item.getJSONObject(KEY_DRAWABLE)));
                }
                // States and models are built in step, so both lists have the same length, as
                // serialize expects.
                return new StateListElement(null, states, models);
            } catch (JSONException e) {
                throw fail(KEY_STATES, e);
            }
        }

        @Override
        public Class<JSONObject> getType() {
            return JSONObject.class;
        }

        @Override
        public Class<? extends StateListElement> getEntityType() {
            return StateListElement.class;
        }
    }

    private static final class NoneConverter implements Converter<JSONObject, NullDrawableRenderer> {
        @Override
        public JSONObject serialize(NullDrawableRenderer model) {
            // No fields are written; the type tag added by ModelConverter alone marks this model.
            return new JSONObject();
        }

        @Override
        public NullDrawableRenderer deserialize(JSONObject json) {
            // Any content besides the tag is ignored.
            return new NullDrawableRenderer();
        }

        @Override
        public Class<JSONObject> getType() {
            return JSONObject.class;
        }

        @Override
        public Class<? extends NullDrawableRenderer> getEntityType() {
            return NullDrawableRenderer.class;
        }
    }
}
