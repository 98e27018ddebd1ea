/*
 * Registers two ImageView properties with a PropertyFinder. One is boolean and accessed
 * reflectively. The other is a Drawable property whose reflective accessor is wrapped in a
 * CachingProperty over a source from the image cache, and it is then bound under a further name as
 * Drawable.class.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class DrawableBinder {
    public static void bindDrawable(PropertyFinder finder, final ImageCache imageCache) {
        finder.add(Mapper.create(STRINGS[7], ApMappers.BOOLEAN, TypeAdapters.forClass(Boolean.class),
                ReflectiveProperty.create(ImageView.class, boolean.class, STRINGS[3], STRINGS[6], STRINGS[8])));
        // createSource is called twice here, once for the value adapter and once for the
        // CachingProperty.
        finder.addProperty(Mapper.create(STRINGS[2], DrawableAdapters.DRAWABLE, DrawableAdapters.forSource(imageCache.createSource()),
                new CachingProperty(imageCache.createSource(), ReflectiveProperty.create(ImageView.class, Drawable.class, STRINGS[5], STRINGS[4], STRINGS[1]))))
                .bindTo(finder, STRINGS[0], Drawable.class);
    }

    /**
     * Decoded once when the class initializes; bindDrawable uses all nine entries as property and
     * accessor names.
     */
    static final String[] STRINGS = decodeStrings("", "", "", "", "", "", "", "", "");

    // Each string is masked by XOR with a key that repeats every five characters.
    private static String[] decodeStrings(String... encoded) {
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int i = 0;
            while (i < chars.length) {
                int key;
                // The key depends only on the position modulo 5, so the character at index 7 uses
                // case 2, key 98; XOR with the same key undoes itself.
                switch (i % 5) {
                    case 0:
                        key = 19;
                        break;
                    case 1:
                        key = 105;
                        break;
                    case 2:
                        key = 98;
                        break;
                    case 3:
                        key = 117;
                        break;
                    default:
                        key = 57;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
                i++;
            }
            // intern returns the pooled instance, so equal decoded names share one String object.
            decoded[index] = new String(chars).intern();
        }
        return decoded;
    }
}
