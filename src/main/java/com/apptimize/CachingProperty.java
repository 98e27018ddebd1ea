/*
 * Wraps a drawable accessor. Reads and the value class pass straight through, while set swaps in
 * the new value and then hands the replaced drawable to the resolver through its wrapper.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;

import java.lang.reflect.Method;

// A drawable property that gives the drawable it replaces back to the resolver, so the
// resolver forgets drawables no longer shown.
class CachingProperty<V> implements ReflectiveAccessor<Drawable, V> {
    private final DrawableUriResolver resolver;
    private final ReflectiveAccessor<Drawable, V> delegate;

    CachingProperty(DrawableUriResolver resolver, ReflectiveAccessor<Drawable, V> delegate) {
        this.resolver = resolver;
        this.delegate = delegate;
    }

    @Override
    public Drawable get(V object) {
        return delegate.get(object);
    }

    @Override
    public Class<V> getValueClass() {
        return delegate.getValueClass();
    }

    @Override
    public void set(V object, Drawable value) {
        Drawable old = delegate.get(object);
        delegate.set(object, value);
        // Nothing is released when there was no old drawable, or when the same drawable is set
        // again, since it is still shown.
        if (old != null && old != value) {
            try {
                DrawableWrapperFactory.wrapDrawable(old).applyTo(resolver);
            } catch (UnsupportedDrawableException e) {
                Logger.debug(ImageCache.TAG, e.getMessage());
            }
        }
    }

    @Override
    public Method getMethod() throws NoSuchMethodException {
        return delegate.getMethod();
    }
}
