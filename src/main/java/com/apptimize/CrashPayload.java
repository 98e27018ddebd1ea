/*
 * Map payload for a crash: it keeps the code and stack trace as fields and also stores them under
 * two fixed keys, so it can go wherever a map of String to Object is taken. The code goes under
 * key index 0 and the stack trace under index 1.
 */
package com.apptimize;

import java.util.HashMap;

class CrashPayload extends HashMap<String, Object> {
    final String code;

    final String stackTrace;

    final CrashReporter outer;

    private static final String[] payloadKeys = new String[]{decode(""), decode("")};

    CrashPayload(final CrashReporter crashReporter, final String code, final String stackTrace) {
        outer = crashReporter;
        this.code = code;
        this.stackTrace = stackTrace;
        // HashMap accepts null values, so null arguments are stored as is; the final fields keep
        // the constructor values even if these entries are later replaced.
        this.put(payloadKeys[0], this.code);
        this.put(payloadKeys[1], this.stackTrace);
    }

    // Reverses the XOR masking applied to the string literals.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 15;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 3;
                    break;
                default:
                    key = 1;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
