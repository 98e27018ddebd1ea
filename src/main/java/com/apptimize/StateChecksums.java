package com.apptimize;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.Adler32;

/**
 * Checksums of settings and configs, so that processes can tell whether they hold the same state,
 * and the check that arguments sent to another process can be serialised.
 */
final class StateChecksums {

    // Arguments sent to another process must survive serialisation
    static void checkSerializable(Object[] arguments) {
        if (arguments == null) {
            return;
        }
        for (Object argument : arguments) {
            if (argument != null && !(argument instanceof Serializable)) {
                throw new IllegalArgumentException(argument.getClass().getName());
            }
        }
    }

    // Independent of the map's iteration order
    static long checksumOfMap(Map<?, ?> map) {
        Adler32 checksum = new Adler32();
        for (Map.Entry<String, Object> entry : sorted(map).entrySet()) {
            updateWithLong(checksum, entry.getKey());
            updateWithLong(checksum, entry.getValue());
        }
        return checksum.getValue();
    }

    static void updateWithLong(Adler32 checksum, Object value) {
        long number = value instanceof Long ? (Long) value
                : value instanceof Map ? checksumOfMap((Map<?, ?>) value)
                : String.valueOf(value).hashCode();
        for (int shift = 0; shift < 64; shift += 8) {
            checksum.update((int) (number >>> shift) & 0xff);
        }
    }

    private static Map<String, Object> sorted(Map<?, ?> map) {
        Map<String, Object> result = new TreeMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            result.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        return result;
    }
}
