/*
 * Static helpers that join parts into slash-separated lookup keys and make short SHA-256 digests
 * of strings.
 */
package com.apptimize;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class HashUtil {
    private static final char SEPARATOR = '/';

    private HashUtil() {
    }

    // Joins the non-null parts into one lookup key
    static String buildKey(String kind, String code, String name) {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{kind, code, name}) {
            if (part != null) {
                // A separator goes only between parts, so skipped nulls leave no empty segments:
                // ("a", null, "c") gives "a/c".
                if (sb.length() > 0) {
                    sb.append(SEPARATOR);
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }

    // Short digest of a key, written to logs instead of the key
    static String hash(String value) {
        if (value == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            // Keeps the first 8 of the 32 digest bytes, which gives 16 hex characters.
            for (int i = 0; i < 8; i++) {
                // A byte argument is formatted unsigned, so -1 gives "ff" and never a sign.
                sb.append(String.format("%02x", digest[i]));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Without SHA-256, the fallback is the string's hash code in hex, which has a
            // different length and format.
            return Integer.toHexString(value.hashCode());
        }
    }
}
