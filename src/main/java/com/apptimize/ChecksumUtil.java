package com.apptimize;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

final class ChecksumUtil {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private ChecksumUtil() {
    }

    // reads the stream to its end and closes it
    static byte[] readFully(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    // the Base64 of the value's SHA-256 digest, sent in place of the value so the plain value never leaves
    static String digest(String value) {
        byte[] data = value.getBytes(UTF_8);
        try {
            return Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(data), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
