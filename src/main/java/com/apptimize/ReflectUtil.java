package com.apptimize;

import java.lang.reflect.Field;

class ReflectUtil {
    // the named field of the class or its nearest superclass, made accessible; null if none
    static Field findField(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                final Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }
}
