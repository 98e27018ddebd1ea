/*
 * Holds only classes and method names and resolves each Method with getMethod on every call, so
 * only public methods, inherited ones included, are found. get and set wrap lookup, access and
 * invocation failures in TraversalException named after the method. valueClass is the property's
 * value type, while getValueClass returns the view class.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

// Reads and writes a view property through its public getter and setter, found by name.
// getMethod() reports the method named by `methodName` (taking the value, or nothing).
class ReflectiveProperty<T, V> implements ReflectiveAccessor<T, V> {
    private final Class<V> viewClass;
    private final Class<T> valueClass;
    private final String getterName;
    private final String setterName;
    private final String methodName;

    private ReflectiveProperty(Class<V> viewClass, Class<T> valueClass, String getterName, String setterName,
                               String methodName) {
        this.viewClass = viewClass;
        this.valueClass = valueClass;
        this.getterName = getterName;
        this.setterName = setterName;
        this.methodName = methodName;
    }

    static <T, V> ReflectiveProperty<T, V> create(Class<V> viewClass, Class<T> valueClass, String getterName,
                                                  String setterName, String methodName) {
        return new ReflectiveProperty<T, V>(viewClass, valueClass, getterName, setterName, methodName);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get(V object) {
        try {
            // The cast is unchecked, so a getter that returns another type fails only where the
            // caller uses the result as T.
            return (T) viewClass.getMethod(getterName).invoke(object);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            // An exception thrown by the getter itself arrives wrapped in
            // InvocationTargetException, so it too surfaces as TraversalException.
            throw new TraversalException(getterName, e);
        }
    }

    @Override
    public Class<V> getValueClass() {
        // Mapper.appliesTo calls isInstance with this view class.
        return viewClass;
    }

    @Override
    public void set(V object, T value) {
        try {
            // getMethod matches the parameter type exactly; for example, a valueClass of
            // Integer.class does not find setX(int).
            viewClass.getMethod(setterName, valueClass).invoke(object, value);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new TraversalException(setterName, e);
        }
    }

    @Override
    public Method getMethod() throws NoSuchMethodException {
        try {
            // The one-argument form is tried first, then the no-argument form, and if both are
            // absent the second NoSuchMethodException propagates.
            return viewClass.getMethod(methodName, valueClass);
        } catch (NoSuchMethodException e) {
            return viewClass.getMethod(methodName);
        }
    }
}
