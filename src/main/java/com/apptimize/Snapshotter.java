/*
 * Answers ValueLookup queries for one view by asking the PropertyFinder for the named property,
 * reading either its override or the view's own value, and caching the answer in values for the
 * life of the instance, null results included.
 */
package com.apptimize;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

// Looks up a view's property values by name for selector matching: an override wins over the
// view's own value; each value is read once.
class Snapshotter implements ValueLookup {
    private static final String TAG = Snapshotter.class.getSimpleName();

    private final PropertyFinder finder;
    private final View view;
    private final Map<Property<?, ?, ?>, Object> overrides;
    private final Map<String, Object> values = new HashMap<String, Object>();

    Snapshotter(PropertyFinder finder, View view, Map<Property<?, ?, ?>, Object> overrides) {
        this.finder = finder;
        this.view = view;
        this.overrides = overrides;
    }

    @Override
    public Object lookup(String key) {
        // containsKey rather than a null check, so a cached null is a hit and an unknown name is
        // not searched for again.
        if (values.containsKey(key)) {
            return values.get(key);
        }
        Object value = null;
        final Property<?, ?, ?> property = finder.findProperty(view, key);
        if (property != null) {
            // containsKey again, so an override mapped to null still takes precedence over the
            // view's value.
            if (overrides.containsKey(property)) {
                value = overrides.get(property);
            } else {
                try {
                    value = property.get(view);
                } catch (TraversalException e) {
                    Logger.warningThrowable(TAG, key, e);
                } catch (JSONException e) {
                    Logger.warningThrowable(TAG, key, e);
                }
            }
        }
        values.put(key, value);
        return value;
    }
}
