package com.apptimize;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// The properties known for views; finds those that apply to a given view.
class PropertyFinder {
    static final String TYPE = "type";

    private final List<Property<?, ?, ?>> properties = new ArrayList<Property<?, ?, ?>>();

    synchronized void add(Property<?, ?, ?> property) {
        properties.add(property);
    }

    Mapper addProperty(Mapper mapper) {
        add(mapper);
        return mapper;
    }

    synchronized Property<?, ?, ?> findProperty(View view, String name) {
        for (Property<?, ?, ?> property : properties) {
            if (property.getName().equals(name) && property.appliesTo(view)) {
                return property;
            }
        }
        return null;
    }

    // for every property that applies to the view: its name and value under the keys that
    // ViewNodeImpl reads them by, and its type
    synchronized JSONArray listProperties(View view) throws JSONException {
        final JSONArray list = new JSONArray();
        for (Property<?, ?, ?> property : properties) {
            if (!property.appliesTo(view)) {
                continue;
            }
            final JSONObject json = new JSONObject();
            json.put(ViewNodeImpl.STRINGS[22], property.getName());
            try {
                json.put(ViewNodeImpl.STRINGS[21], property.get(view));
            } catch (TraversalException e) {
                Logger.warningThrowable(PropertyFinder.class.getSimpleName(), property.getName(), e);
                continue;
            }
            if (property instanceof Mapper) {
                json.put(TYPE, String.valueOf(((Mapper) property).getType()));
            }
            list.put(json);
        }
        return list;
    }
}
