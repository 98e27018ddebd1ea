/*
 * Appends debug log entries as pretty-printed JSON to a file in the app's files directory, one
 * numbered text line per JSON line. Each logging method returns at once unless
 * BuildConfig.debugEnabled is set and enable() has been called, and write() also needs the Context
 * stored by init(), so the order is init, enable, then log. All state is static and shared, and
 * write() and close() serialize on the class monitor.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Analytics {

    private static final String[] strings = new String[23];
    private static final String logTag = Analytics.class.getSimpleName();
    private static SdkComponents config = null;
    private static Context context = null;
    private static boolean active = false;
    private static OutputStreamWriter writer = null;
    /**
     * Counts written output lines rather than entries, and close() does not reset it, so numbering
     * carries on after a reopen.
     */
    private static int lineCounter = 0;
    private static int sessionId = 0;

    // decodes the obfuscated string table
    static {
        int[] key = {7, 15, 126, 72, 123};
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", ""};
        // Each entry is XORed character by character with the key, cycling through its five values
        // by index mod 5, then interned.
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ key[i % 5]);
            }
            strings[n] = new String(chars).intern();
        }
    }

    public static void init(SdkComponents provider, Context appContext) {
        if (BuildConfig.debugEnabled) {
            // Stored only in debug builds; write() needs context to be non-null and uses config to
            // fetch the session id.
            config = provider;
            context = appContext;
        }
    }

    public static void enable() {
        active = true;
    }

    public static synchronized void close() {
        // Logged before active is cleared, so the closing message still reaches the file when
        // logging is on.
        Analytics.logMessage(strings[5]);
        active = false;
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ex) {
                // On a close failure the method returns, but the finally block still nulls writer,
                // so a later write() after enable() opens a fresh one.
                return;
            } finally {
                writer = null;
            }
        }
    }

    public static void logKeyValue(String key, Object val) {
        if (!BuildConfig.debugEnabled) return;
        if (!active) {
            return;
        }

        String value;

        try {
            if (val != null) {
                value = val.toString();
            } else {
                value = strings[6];
            }

            // Skip values containing any of the filtered markers
            if (value.contains(strings[8]) || value.contains(strings[7])) {
                return;
            }

            // A one-field object; on JSONException an empty object is written instead, so the
            // failed call still leaves a line in the file.
            Analytics.write("", new JSONObject().put(key, value));

        } catch (JSONException e) {
            Analytics.write("", new JSONObject());
        }

    }

    public static void logWithStack(String key, Object val) {
        if (!BuildConfig.debugEnabled) return;
        if (!active) {
            return;
        }

        String value;

        try {
            if (val != null) {
                value = val.toString();
            } else {
                value = strings[4];
            }

            // Skip values containing the filtered marker
            if (value.contains(strings[2])) {
                return;
            }

            // Adds the current thread's stack trace, flattened by Arrays.toString into one string,
            // under a second field.
            Analytics.write("", new JSONObject().put(key, value).
                    put(strings[3], Arrays.toString(Thread.currentThread().getStackTrace())));

        } catch (JSONException e) {
            Analytics.write("", new JSONObject());
        }
    }

    public static void logMessage(String val) {
        if (!BuildConfig.debugEnabled) return;
        if (!active) {
            return;
        }

        try {
            Analytics.write("", new JSONObject().put(strings[0], val).
                    put(strings[1], Arrays.toString(Thread.currentThread().getStackTrace())));
        } catch (JSONException e) {
            Analytics.write("", new JSONObject());
        }
    }

    public static void track(String event) {
        Analytics.logMessage(event);
    }

    public static void logList(String name, List<JsonLoggable> val) {
        // Read before the checks; when Logger.enabled is true the loop stops after the first
        // element, so only one item is logged.
        boolean toggle = Logger.enabled;
        if (!BuildConfig.debugEnabled) return;
        if (!active) {
            return;
        }

        try {
            JSONArray array = new JSONArray();
            for (JsonLoggable current : val) {
                array.put(current.toJson());
                if (toggle) {
                    break;
                }
            }

            Analytics.write("", new JSONObject().put(strings[11], name).
                    put(strings[10], Arrays.toString(Thread.currentThread().getStackTrace())).
                    put(strings[9], array));
        } catch (JSONException e) {
            Analytics.write("", new JSONObject());
        }
    }


    public
    synchronized static void write(String prepend, JSONObject json) {
        if (!BuildConfig.debugEnabled) return;
        if (!active || context == null) {
            return;
        }
        if (writer == null) {
            try {
                Logger.infoLocal(logTag, strings[14] + context.getFilesDir().getAbsolutePath());
                java.io.File file = new File(
                        context.getFilesDir().getAbsolutePath(),
                        strings[22]);
                // Opened in append mode, so entries from earlier sessions stay in the same file;
                // the encoding name comes from the table.
                writer = new OutputStreamWriter(
                        new FileOutputStream(
                                file,
                                true),
                        strings[15]);
                System.out.println(strings[21] + writer + strings[13] + file);
                // Any exception here is logged and swallowed: if it comes before writer is
                // assigned, this entry is dropped and the next call retries; if it comes after,
                // logging goes on with the previous sessionId.
                sessionId = config.getEventRouter().getSessionId();
                // Reenters write() through logMessage under the same reentrant class lock; writer
                // is already set, so the session line is written before the entry that caused the
                // open.
                Analytics.logMessage(strings[19] + sessionId);
            } catch (Exception ex) {
                Logger.infoLocalThrowable(logTag, strings[20], ex);
            }
        }
        if (writer != null) {
            try {
                // toString(4) indents by four spaces, giving multi-line text that is split into
                // lines here.
                String[] results = json.toString(4).split(strings[16]);

                for (int i = 0; i < results.length; i++) {
                    // The numbers are joined with no separator: sessionId 3 and counter 12 give
                    // 312, the same prefix as session 31 with counter 2.
                    String ln = prepend + sessionId + "" + lineCounter + strings[12] + results[i];
                    ++lineCounter;
                    if (writer != null) {
                        try {
                            writer.write(ln + "\n");
                        } catch (Exception e) {
                        /* best effort log; 'fail' silently */
                        }
                    }
                }

                try {
                    writer.flush();
                } catch (Exception e) {
                /* best effort log; 'fail' silently */
                }

            } catch (JSONException ex) {
                Logger.infoLocalThrowable(logTag, strings[17] + prepend + strings[18] + json, ex);
            }
        }
    }

}
