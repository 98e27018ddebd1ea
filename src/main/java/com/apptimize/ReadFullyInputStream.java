/*
 * Extends DataInputStream with readBytes, which returns exactly the requested number of bytes or
 * throws an IOException whose message is formatted from the count read and the count requested.
 */
package com.apptimize;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ReadFullyInputStream extends DataInputStream {
    /**
     * A format string filled with two Integers: the bytes read, then the bytes requested.
     */
    private static final String SHORT_READ_MESSAGE = decodeString("");

    public ReadFullyInputStream(InputStream in) {
        super(in);
    }

    // The string is masked by XOR with a key that repeats every five characters.
    private static String decodeString(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            // The key depends only on the position modulo 5; for example, index 3 uses key 20.
            switch (i % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 19;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }

    public byte[] readBytes(int bytes) throws IOException {
        int debugLevel = DashboardClient.debugLevel;
        byte[] b = new byte[bytes];
        int totalNumBytesRead = 0;
        // With debugLevel 0, reading continues until the array is full or read returns -1. A
        // request for 10 bytes that arrive as 6 then 4 returns all 10, while 6 followed by end of
        // stream throws with 6 and 10.
        while (totalNumBytesRead < bytes) {
            int numBytesRead = read(b, totalNumBytesRead, bytes - totalNumBytesRead);
            if (numBytesRead == -1 && debugLevel == 0) {
                break;
            }
            totalNumBytesRead += numBytesRead;
            if (debugLevel != 0) {
                break;
            }
        }
        // A request for 0 bytes skips the loop and returns an empty array.
        if (totalNumBytesRead == bytes) {
            return b;
        }
        throw new IOException(String.format(SHORT_READ_MESSAGE, new Object[]{Integer.valueOf(totalNumBytesRead), Integer.valueOf(bytes)}));
    }
}
