/*
 * Parses a status line into a three-digit code and a reason phrase, and renders it back with
 * toString. parse accepts either of two prefixes from the message table, each with its own code
 * offset. It throws ProtocolException through sneakyThrow on malformed input and returns null for
 * null input.
 */
package com.apptimize;

import java.net.ProtocolException;

public final class StatusLine {
    private static final String[] messages;
    public final int statusCode;
    /**
     * parse stores an empty string here when no phrase follows the code, never null.
     */
    public final String reasonPhrase;

    // Decodes the obfuscated message table.
    static {
        String[] strArr = new String[7];
        String[] encoded = {"", "", "", "", "", "", ""};
        for (int n = 0; n < encoded.length; n++) {
            char[] charArray = encoded[n].toCharArray();
            int i = 0;
            while (i < charArray.length) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 106;
                        break;
                    case 1:
                        key = 116;
                        break;
                    case 2:
                        key = 29;
                        break;
                    case 3:
                        key = 105;
                        break;
                    default:
                        key = 74;
                        break;
                }
                charArray[i] = (char) (charArray[i] ^ key);
                i++;
            }
            strArr[n] = new String(charArray).intern();
        }
        messages = strArr;
    }

    public StatusLine(int statusCode, String reasonPhrase) {
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
    }

    public static StatusLine parse(String str) {
        int i;
        String substring;
        int mode = DebugFlags.mode;
        if (str == null) {
            return null;
        }
        String prefix = messages[6];
        // After this prefix the character at index 8 must be a space, and the code starts at index
        // 9.
        if (str.startsWith(prefix)) {
            if (str.length() < 9 || str.charAt(8) != ' ') {
                throw sneakyThrow(new ProtocolException(messages[4] + str));
            }
            i = 9;
        } else {
            // After the other prefix the code starts at index 4, with no separator check.
            if (!str.startsWith(messages[1])) {
                throw sneakyThrow(new ProtocolException(messages[0] + str));
            }
            i = 4;
        }
        // A non-zero mode rejects every status line.
        if (mode != 0) {
            throw sneakyThrow(new ProtocolException(messages[0] + str));
        }
        // At least three characters must follow the code offset; with offset 9, the string needs
        // length 12 or more.
        if (str.length() < i + 3) {
            throw sneakyThrow(new ProtocolException(messages[5] + str));
        }
        try {
            int parseInt = Integer.parseInt(str.substring(i, i + 3));
            // A string that ends right after the code gets an empty phrase; otherwise a space must
            // follow, so with offset 9 the space sits at index 12 and the phrase starts at 13.
            if (str.length() <= i + 3) {
                substring = "";
            } else if (str.charAt(i + 3) != ' ') {
                throw sneakyThrow(new ProtocolException(messages[2] + str));
            } else {
                substring = str.substring(i + 4);
            }
            return new StatusLine(parseInt, substring);
        } catch (NumberFormatException e) {
            throw sneakyThrow(new ProtocolException(messages[3] + str));
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.statusCode);
        // Only a directly built instance can have a null phrase, so new StatusLine(404, null)
        // renders as 404 with no trailing space.
        if (this.reasonPhrase != null) {
            sb.append(' ').append(this.reasonPhrase);
        }
        return sb.toString();
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the checked exception propagates unchanged; the
        // RuntimeException return type lets callers write throw sneakyThrow(...) as a statement
        // the compiler treats as terminating.
        throw (T) thrown;
    }
}
