/*
 * Static helpers for null-tolerant equality, filtering a map by key type, formatting an exception,
 * deleting files recursively and reading the first token of a file. Each method works on its own.
 * They share only the table of decoded strings, which supplies the log text, the label and the
 * Scanner settings.
 */
package com.apptimize;

import android.os.StrictMode;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class ObjectMapper
{
    private static final String logTag = ObjectMapper.class.getSimpleName();

    private static final String[] strings = new String[]{
        decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode("")
    };

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String masked)
    {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 99;
                    break;
                case 1:
                    mask = 44;
                    break;
                case 2:
                    mask = 82;
                    break;
                case 3:
                    mask = 20;
                    break;
                default:
                    mask = 25;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    public static String getLabel()
    {
        return strings[8];
    }

    /**
     * Example: countNonNull("a", null, 3) returns 2, and a call with no arguments returns 0.
     */
    public static int countNonNull(Object... objects)
    {
        int count = 0;
        for (Object o : objects) {
            if (o != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Builds a new HashMap and leaves input untouched, and a null key fails isInstance and is
     * dropped. Example: {1=x, a=y} with Integer.class gives {1=x}.
     */
    public static <T, U extends T, V> Map<U, V> filterByKeyType(Map<T, V> input, Class<U> cls)
    {
        Map<U, V> result = new HashMap<U, V>();
        for (Map.Entry<T, V> entry : input.entrySet()) {
            if (cls.isInstance(entry.getKey())) {
                result.put(cls.cast(entry.getKey()), entry.getValue());
            }
        }
        return result;
    }

    public static String stackTraceToString(Exception e)
    {
        final StringWriter out = new StringWriter();
        final PrintWriter writer = new PrintWriter(out);
        // A header line with the class name and message comes first, followed by the full trace,
        // which printStackTrace writes through to the StringWriter.
        writer.println(e.getClass().getName() + strings[7] + e.getMessage());
        e.printStackTrace(writer);
        return out.toString();
    }

    public static void deleteRecursively(File target)
    {
        // Children are removed first because File.delete fails on a non-empty directory. Delete
        // results are ignored, so a failed delete silently leaves the file in place.
        if (target.isDirectory()) {
            for (File child : target.listFiles()) {
                if (child != null) {
                    deleteRecursively(child);
                }
            }
        }
        target.delete();
    }

    public static boolean equalsNullSafe(Object a, Object b)
    {
        if (a == null) {
            return (b == null);
        }

        return a.equals(b);
    }

    public static boolean numericOrEquals(Object a, Object b)
    {
        if (a instanceof Number && b instanceof Number) {
            // Integer 1 and Long 1 are not equal under equals, so two Numbers go to
            // NumberHelper.equalValues instead.
            return NumberHelper.equalValues((Number)a, (Number)b);
        }

        return equalsNullSafe(a, b);
    }

    public static String readFirstToken(File file)
    {
        java.util.Scanner scanner = null;
        String result = null;

        // The old thread policy is saved here and restored in the outer finally, so disk reads are
        // allowed only during this call, even if reading throws.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
        try {
            if (file.exists()) {
                Logger.debugLocal(logTag, strings[0] + file.getAbsolutePath());

                try {
                    scanner = new java.util.Scanner(file, strings[6]).useDelimiter(strings[5]);

                    // The result is the trimmed first token, or an empty string when the file has
                    // no token. It stays null when the file is missing or reading fails.
                    result = scanner.hasNext() ? scanner.next().trim() : "";
                } catch (Exception e) {
                    Logger.debugLocalThrowable(logTag, strings[1] + file.getAbsolutePath(), e);
                } finally {
                    if (scanner != null) {
                        scanner.close();
                    }
                }
            } else {
                Logger.debugLocal(logTag, strings[3] + file.getAbsolutePath());
            }
        } finally {
            StrictMode.setThreadPolicy(policy);
        }

        Logger.debugLocal(logTag, strings[4] + file.getAbsolutePath() + strings[2] + result);

        return result;
    }
}
