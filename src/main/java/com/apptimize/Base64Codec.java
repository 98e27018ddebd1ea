/*
 * Wraps Android's Base64: decode turns malformed input into an IOException, and encode writes one
 * line with no line breaks.
 */
package com.apptimize;

import android.util.Base64;

import java.io.IOException;

final class Base64Codec {
    private Base64Codec() {
    }

    static byte[] decode(String text) throws IOException {
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }

    static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
