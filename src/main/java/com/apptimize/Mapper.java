/*
 * Each instance joins a name and a type tag to a ReflectiveAccessor that reads and writes the
 * view, and to an Adapter that converts between the raw value and its JSON form. get reads through
 * the accessor and then applies toJson. set applies fromJson and then writes. Accessor
 * RuntimeExceptions in get and adapter JSONExceptions in set are rethrown as TraversalException
 * carrying the property name.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

// A Property made of a reflective accessor and an adapter between the value and its JSON form.
class Mapper extends Property<View, Object, Object> {

    interface Adapter {
        Object toJson(Object value) throws JSONException;

        Object fromJson(Object json) throws JSONException;
    }

    private final String name;
    private final Object type;
    private final Adapter adapter;
    private final ReflectiveAccessor accessor;

    private Mapper(String name, Object type, Adapter adapter, ReflectiveAccessor accessor) {
        this.name = name;
        this.type = type;
        this.adapter = adapter;
        this.accessor = accessor;
    }

    static Mapper create(String name, Object type, Adapter adapter, ReflectiveAccessor accessor) {
        return new Mapper(name, type, adapter, accessor);
    }

    // registers the same property under another name
    void bindTo(PropertyFinder finder, String alias, Class<?> valueClass) {
        // The copy shares the type, adapter and accessor, and only the lookup name differs.
        finder.add(new Mapper(alias, type, adapter, accessor));
    }

    Object getType() {
        return type;
    }

    @Override
    String getName() {
        return name;
    }

    @Override
    boolean appliesTo(View view) {
        // isInstance means subclasses of the accessor's reported class match too.
        return accessor.getValueClass().isInstance(view);
    }

    // the value in its JSON form
    @Override
    Object get(View view) throws JSONException {
        final Object value;
        try {
            value = accessor.get(view);
        } catch (RuntimeException e) {
            throw new TraversalException(name, e);
        }
        // A JSONException from toJson propagates unwrapped, unlike accessor failures.
        return adapter.toJson(value);
    }

    @Override
    void set(View view, Object value) {
        try {
            // fromJson runs before the write, and a RuntimeException from the accessor's write
            // propagates as it is.
            accessor.set(view, adapter.fromJson(value));
        } catch (JSONException e) {
            throw new TraversalException(name, e);
        }
    }

    @Override
    List<Method> getMethods() {
        final List<Method> methods = new ArrayList<Method>();
        try {
            methods.add(accessor.getMethod());
        } catch (NoSuchMethodException e) {
            // A missing accessor method is logged at debug level and leaves the list empty instead
            // of failing.
            Logger.debugAlways(Mapper.class.getSimpleName(), name, e);
        }
        return methods;
    }
}
