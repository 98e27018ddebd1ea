/*
 * Logger sends messages at five levels to the Android log and, unless marked local, to
 * ErrorReporter. The public methods differ only in the two flags they pass to one of the two
 * logInternal overloads: "always" keeps a message alive outside debug builds, and "local" keeps it
 * away from the reporter. Every call follows the same order: drop or re-tag the message,
 * optionally trim the throwable, report it, apply the minLevel filter, then call the matching Log
 * method with a prefix from the strings table. The minLevel field, set through setLevel, and the
 * strings table are the only shared state.
 */
package com.apptimize;

import static com.apptimize.ApptimizeOptions.LogLevel.DEBUG;
import static com.apptimize.ApptimizeOptions.LogLevel.ERROR;
import static com.apptimize.ApptimizeOptions.LogLevel.INFO;
import static com.apptimize.ApptimizeOptions.LogLevel.VERBOSE;
import static com.apptimize.ApptimizeOptions.LogLevel.WARNING;

import android.util.Log;

import com.apptimize.ApptimizeOptions.LogLevel;

public class Logger {

    /**
     * Built once when the class loads. The two logInternal overloads read fixed indices of this
     * table for the release-build tag and for the per-level message prefixes.
     */
    private static final String[] strings = decode("", "", "", "", "", "", "", "", "", "", "", "");

    public static boolean enabled;

    /**
     * Applied in logInternal by ordinal and only outside debug builds. A message is dropped when
     * this level's ordinal is greater than the message level's ordinal.
     */
    private static LogLevel minLevel = LogLevel.VERBOSE;

    // Strings are stored XOR-encoded with a repeating five-value key
    private static String[] decode(String... encoded) {
        // Each char is XORed with key[j % 5], and the key position starts again at zero for every
        // string. For example, a 7-char entry uses key positions 0,1,2,3,4,0,1. Applying the same
        // XOR twice restores the input, and intern() makes equal results share one instance.
        final int[] key = {94, 21, 101, 50, 95};
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) (chars[j] ^ key[j % key.length]);
            }
            decoded[i] = new String(chars).intern();
        }
        return decoded;
    }

    /**
     * Rebuilds the cause chain recursively out of plain Throwables that keep only each message and
     * at most one frame. The original exception classes are lost. For example, an exception A with
     * 10 frames caused by B with no frames becomes Throwable(A's message, 1 frame) caused by
     * Throwable(B's message, 0 frames).
     */
    private static Throwable trimStackTrace(Throwable t) {
        if (t == null) {
            return null;
        }
        Throwable trimmed = new Throwable(t.getMessage(), trimStackTrace(t.getCause()));
        // This check is required because reading index 0 of an empty trace would throw
        // ArrayIndexOutOfBoundsException.
        if (t.getStackTrace().length == 0) {
            trimmed.setStackTrace(new StackTraceElement[0]);
        } else {
            // Keep only first line
            trimmed.setStackTrace(new StackTraceElement[]{t.getStackTrace()[0]});
        }
        return trimmed;
    }

    public static String stackTraceOf(Throwable t) {
        return Log.getStackTraceString(t);
    }

    /**
     * The plain variants pass always=false, so logInternal returns at once outside debug builds.
     * Nothing reaches the reporter or the log.
     */
    public static void debug(String tag, String message) {
        logInternal(DEBUG, false, false, tag, message);
    }

    public static void debugThrowable(String tag, String message, Throwable throwable) {
        logInternal(DEBUG, false, false, tag, message, throwable);
    }

    public static void error(String tag, String message) {
        logInternal(ERROR, false, false, tag, message);
    }

    public static void errorThrowable(String tag, String message, Throwable throwable) {
        logInternal(ERROR, false, false, tag, message, throwable);
    }

    public static void info(String tag, String message) {
        logInternal(INFO, false, false, tag, message);
    }

    public static void infoThrowable(String tag, String message, Throwable throwable) {
        logInternal(INFO, false, false, tag, message, throwable);
    }

    public static void verbose(String tag, String message) {
        logInternal(VERBOSE, false, false, tag, message);
    }

    public static void warning(String tag, String message) {
        logInternal(WARNING, false, false, tag, message);
    }

    public static void warningThrowable(String tag, String message, Throwable throwable) {
        logInternal(WARNING, false, false, tag, message, throwable);
    }

    /**
     * The Always variants survive non-debug builds, but there they are logged under the fixed tag
     * instead of the caller's tag.
     */
    public static void debugAlways(String tag, String message) {
        logInternal(DEBUG, true, false, tag, message);
    }

    public static void errorAlways(String tag, String message) {
        logInternal(ERROR, true, false, tag, message);
    }

    public static void errorAlwaysThrowable(String tag, String message, Throwable throwable) {
        logInternal(ERROR, true, false, tag, message, throwable);
    }

    public static void infoAlways(String tag, String message) {
        logInternal(INFO, true, false, tag, message);
    }

    public static void infoAlwaysThrowable(String tag, String message, Throwable throwable) {
        logInternal(INFO, true, false, tag, message, throwable);
    }

    public static void verboseAlways(String tag, String message) {
        logInternal(VERBOSE, true, false, tag, message);
    }

    public static void warningAlways(String tag, String message) {
        logInternal(WARNING, true, false, tag, message);
    }

    public static void warningAlwaysThrowable(String tag, String message, Throwable throwable) {
        logInternal(WARNING, true, false, tag, message, throwable);
    }

    /**
     * The Local variants skip ErrorReporter yet still pass through the same build and level checks
     * before reaching Log.
     */
    public static void debugLocal(String tag, String message) {
        logInternal(DEBUG, false, true, tag, message);
    }

    public static void debugLocalThrowable(String tag, String message, Throwable throwable) {
        logInternal(DEBUG, false, true, tag, message, throwable);
    }

    public static void errorLocal(String tag, String message) {
        logInternal(ERROR, false, true, tag, message);
    }

    public static void errorLocalThrowable(String tag, String message, Throwable throwable) {
        logInternal(ERROR, false, true, tag, message, throwable);
    }

    public static void infoLocal(String tag, String message) {
        logInternal(INFO, false, true, tag, message);
    }

    public static void infoLocalThrowable(String tag, String message, Throwable throwable) {
        logInternal(INFO, false, true, tag, message, throwable);
    }

    public static void warningLocal(String tag, String message) {
        logInternal(WARNING, false, true, tag, message);
    }

    public static void warningLocalThrowable(String tag, String message, Throwable throwable) {
        logInternal(WARNING, false, true, tag, message, throwable);
    }

    public static void debugAlwaysLocal(String tag, String message) {
        logInternal(DEBUG, true, true, tag, message);
    }

    public static void errorAlwaysLocal(String tag, String message) {
        logInternal(ERROR, true, true, tag, message);
    }

    public static void errorAlwaysLocalThrowable(String tag, String message, Throwable throwable) {
        logInternal(ERROR, true, true, tag, message, throwable);
    }

    public static void infoAlwaysLocal(String tag, String message) {
        logInternal(INFO, true, true, tag, message);
    }

    public static void verboseAlwaysLocal(String tag, String message) {
        logInternal(VERBOSE, true, true, tag, message);
    }

    public static void warningAlwaysLocal(String tag, String message) {
        logInternal(WARNING, true, true, tag, message);
    }

    public static void warningAlwaysLocalThrowable(String tag, String message, Throwable throwable) {
        logInternal(WARNING, true, true, tag, message, throwable);
    }

    /**
     * Reporting happens before the minLevel check. A message below the threshold therefore still
     * reaches ErrorReporter and is only kept out of the Android log.
     */
    private static void logInternal(LogLevel level, boolean always, boolean logLocalOnly, String fullTag, String message) {
        String tag = fullTag;
        if (!BuildFlags.debugBuild) {
            if (!always) {
                return;
            }
            // Outside debug builds the caller's tag is replaced, so every surviving message shares
            // one tag.
            tag = strings[7];
        }

        if (!logLocalOnly) {
            // Local-only messages are not passed to the error reporter
            ErrorReporter.logError(level.getTag(), tag, message, null);
        }

        if (!BuildFlags.debugBuild && minLevel.ordinal() > level.ordinal()) {
            // Skip levels below the minimum
            return;
        }

        // A level with no case here writes nothing to the Android log, although it was already
        // reported above.
        switch (level) {
            case DEBUG:
                Log.d(tag, strings[11] + message);
                break;
            case ERROR:
                Log.e(tag, strings[10] + message);
                break;
            case INFO:
                Log.i(tag, strings[8] + message);
                break;
            case VERBOSE:
                Log.v(tag, strings[6] + message);
                break;
            case WARNING:
                Log.w(tag, strings[9] + message);
                break;
        }
    }

    private static void logInternal(LogLevel level, boolean always, boolean logLocalOnly, String fullTag, String message, Throwable t) {
        String tag = fullTag;
        if (!BuildFlags.debugBuild) {
            if (!always) {
                return;
            }
            // This overload takes its tag and prefixes from different table indices than the
            // message-only overload, so changing the table affects the two overloads separately.
            tag = strings[3];
        }
        // Outside debug builds, reduce stack traces to their top frame when this setting asks for it
        if (LogSettings.hasPendingCallers() && !BuildFlags.debugBuild) {
            // Trimming comes before reporting, so the reporter and Log both receive the trimmed
            // copy. A null throwable stays null.
            t = trimStackTrace(t);
        }

        if (!logLocalOnly) {
            // Local-only messages are not passed to the error reporter
            ErrorReporter.logError(level.getTag(), tag, message, t);
        }

        if (!BuildFlags.debugBuild && minLevel.ordinal() > level.ordinal()) {
            // Skip levels below the minimum
            return;
        }

        switch (level) {
            case DEBUG:
                Log.d(tag, strings[1] + message, t);
                break;
            case ERROR:
                Log.e(tag, strings[4] + message, t);
                break;
            case INFO:
                Log.i(tag, strings[5] + message, t);
                break;
            case VERBOSE:
                Log.v(tag, strings[2] + message, t);
                break;
            case WARNING:
                Log.w(tag, strings[0] + message, t);
                break;
        }
    }

    public static Logger instance;

    /**
     * These throwable overloads delegate with the same flags as their named counterparts. For
     * example, error(tag, message, throwable) behaves exactly like errorThrowable.
     */
    public static void debugAlways(String tag, String message, Throwable throwable) {
        logInternal(DEBUG, true, false, tag, message, throwable);
    }

    public static void error(String tag, String message, Throwable throwable) {
        errorThrowable(tag, message, throwable);
    }

    /**
     * The subject is appended by string conversion, so a null subject adds the text "null". The
     * tag is always "Logger" rather than the caller's.
     */
    public static void debug(String message, Object subject) {
        debug(Logger.class.getSimpleName(), message + subject);
    }

    public static void trace(String message, Object subject) {
        verbose(Logger.class.getSimpleName(), message + subject);
    }

    /**
     * This routes through debugLocal, so the message is never reported and is dropped entirely
     * outside debug builds.
     */
    public static void log(String message) {
        debugLocal(Logger.class.getSimpleName(), message);
    }

    public static void log(String message, java.util.List<?> items) {
        log(message + items);
    }

    /**
     * String.format throws IllegalFormatException when the arguments do not fit the format, before
     * anything is logged.
     */
    public static void logFormat(String format, Object... args) {
        log(String.format(format, args));
    }

    /**
     * The new level affects every later call. A null level makes the ordinal comparison throw, but
     * only outside debug builds, because the debug flag is tested first and short-circuits.
     */
    public static void setLevel(LogLevel level) {
        minLevel = level;
    }
}
