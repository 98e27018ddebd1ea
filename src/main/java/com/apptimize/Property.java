package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONException;

// A named, settable attribute of a kind of view (S: view type, T: value type, V: JSON form).
abstract class Property<S, T, V> {
    abstract String getName();

    abstract boolean appliesTo(View view);

    // the value in its JSON form
    abstract Object get(View view) throws TraversalException, JSONException;

    abstract void set(View view, Object value);

    // the accessor methods the property goes through
    abstract List<Method> getMethods();
}
