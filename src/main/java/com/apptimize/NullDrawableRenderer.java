/*
 * Renderer that produces no drawable: applying it to a resolver does nothing, createDrawable
 * always returns null, and its label is a string fixed once when the class loads.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;

public class NullDrawableRenderer extends ApiModel {
    private static final String type;

    static {
        type = decode("");
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(String encoded) {
        // Each character is combined with one of five keys picked by its position modulo 5, and
        // the result is interned so equal labels share one instance.
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 95;
                    break;
                default:
                    key = 72;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }

    public NullDrawableRenderer() {
        super(null);
    }

    @Override
    public void applyTo(DrawableUriResolver resolver) {
    }

    @Override
    public Drawable createDrawable(ApiModel request) {
        return null;
    }

    @Override
    public String getLabel() {
        return type;
    }
}
