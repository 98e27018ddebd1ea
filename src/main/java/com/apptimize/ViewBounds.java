/*
 * Holds an immutable rectangle (x, y, width, height) plus an index. Instances come from the
 * constructor, from the NONE sentinel, from withIndex (index only, rectangle at -1), or from read,
 * which fetches the four numbers reflectively using names from the STRINGS table filled at class
 * load.
 */
package com.apptimize;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class ViewBounds {

    public final int x;
    public final int y;
    public final int width;
    public final int height;
    public final int index;

    /**
     * Shared sentinel with all five values at -1.
     */
    public static final ViewBounds NONE = new ViewBounds(-1, -1, -1, -1, -1);

    public ViewBounds(final int left, final int top, final int width,
                      final int height, final int index) {
        this.x = left;
        this.y = top;
        this.width = width;
        this.height = height;
        this.index = index;
    }

    private static final String[] STRINGS;

    // each entry is masked char by char with a repeating five-value key
    static {
        final String[] masked = {"", "", "", ""};
        final char[] key = {23, 21, 68, 89, 112};
        STRINGS = new String[masked.length];
        for (int s = 0; s < masked.length; s++) {
            final char[] chars = masked[s].toCharArray();
            for (int c = 0; c < chars.length; c++) {
                // Position c uses key[c % 5], so c = 5 reuses key[0] = 23.
                chars[c] = (char) (chars[c] ^ key[c % key.length]);
            }
            STRINGS[s] = new String(chars).intern();
        }
    }

    // reads four int fields of the class through the given accessor
    public static ViewBounds read(final Class<?> boundsClass, final Method get,
                                  final int index)
            throws IllegalAccessException, InvocationTargetException {

        // Table slots don't follow field order: slot 0 feeds x, 2 feeds y, 1 feeds width, 3 feeds
        // height.
        final Field xField = ReflectUtil.findField(boundsClass, STRINGS[0]);
        final Field yField = ReflectUtil.findField(boundsClass, STRINGS[2]);
        final Field widthField = ReflectUtil.findField(boundsClass, STRINGS[1]);
        final Field heightField = ReflectUtil.findField(boundsClass, STRINGS[3]);
        // Each Field is passed to get as the receiver with no arguments; the result is cast and
        // unboxed, so null throws NullPointerException.
        final int xValue = (Integer) get.invoke(xField);
        final int yValue = (Integer) get.invoke(yField);
        final int widthValue = (Integer) get.invoke(widthField);
        final int heightValue = (Integer) get.invoke(heightField);
        return new ViewBounds(xValue, yValue, widthValue, heightValue, index);
    }

    public static ViewBounds withIndex(final int index) {
        return new ViewBounds(-1, -1, -1, -1, index);
    }
}
