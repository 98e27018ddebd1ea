/*
 * Builds error events as JSON, keeps them in a bounded queue and forwards them to a registered
 * EventListener. Under the shared lock, logError builds one event for the queue and a separate one
 * for the listener, so the queue still receives an event when no listener is set. The session info
 * and the listener are replaced under the same lock and are read once per call. flush replays
 * queued events to the current listener, and the instance report methods turn an ErrorCode into an
 * error-level logError call.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public final class ErrorReporter {

    public final static String tag = ErrorReporter.class.getSimpleName();

    private static final Object lock = new Object();
    private static EventListener listener;
    private static SessionInfo sessionInfo = new SessionInfo();
    /**
     * Receives every event recordEvent builds so flush can replay it later; 100 is the capacity
     * passed to EventQueue.
     */
    private static final EventQueue<JSONObject> eventQueue = new EventQueue<>(100);

    public static void setSessionInfo(final SessionInfo sessionInfo) {
        synchronized (lock) {
            ErrorReporter.sessionInfo = sessionInfo;
        }
    }

    public static void setListener(EventListener eventListener) {
        synchronized (lock) {
            listener = eventListener;
        }
    }

    public static void clearListener() {
        synchronized (lock) {
            listener = null;
        }
    }

    private static JSONObject buildEvent(String level, String context, String description, Throwable throwable)
            throws JSONException {
        SessionInfo info;
        // The reference is taken once under the lock, so one event uses a single session even if
        // setSessionInfo runs at the same time.
        synchronized (lock) {
            info = sessionInfo;
        }
        JSONObject parameters = new JSONObject();
        JSONObject event = new JSONObject();
        event.put(strings[12], strings[7]);
        event.put(strings[5], info.getId());
        event.put(strings[2], level);
        event.put(strings[4], context);

        // The description and exception keys are written only when those values are non-null, so a
        // missing value leaves the key out instead of storing null.
        if (description != null) {
            event.put(strings[11], description);
        }
        if (throwable != null) {
            // Joins the class's canonical name, a fixed separator and the message; a null message,
            // or a null name for an anonymous class, is concatenated as the text null.
            event.put(strings[9], throwable.getClass().getCanonicalName() + strings[3] + throwable.getMessage());
        }
        // The event is nested under a fixed key in an outer object that also carries one fixed
        // entry, and that outer object is what gets queued and sent.
        parameters.put(strings[6], strings[8]);
        parameters.put(strings[10], event);
        return parameters;
    }

    private static JSONObject recordEvent(String level, String context, String description, Throwable throwable) {
        try {
            JSONObject event = buildEvent(level, context, description, throwable);
            eventQueue.add(event);
            return event;
        } catch (JSONException ex) {
            Logger.warningAlwaysLocalThrowable(tag, strings[1], ex);
            return null;
        }
    }

    private static boolean sendEvent(String level, String context, String description, Throwable throwable) {
        EventListener listener;
        synchronized (lock) {
            listener = ErrorReporter.listener;
        }
        try {
            // With no listener the event is not built at all and false is returned, but the copy
            // queued by recordEvent stays available to flush.
            if (listener == null) {
                return false;
            }
            JSONObject event = buildEvent(level, context, description, throwable);
            listener.onEvent(event);
            return true;
        } catch (JSONException ex) {
            Logger.warningAlwaysLocalThrowable(tag, strings[0], ex);
            return false;
        }
    }

    public static boolean logError(String level, String context, String description, Throwable throwable) {
        synchronized (lock) {
            // recordEvent and sendEvent each call buildEvent, so the queued object and the sent
            // object are different instances. The result tells only whether a listener received
            // the event.
            recordEvent(level, context, description, throwable);
            return sendEvent(level, context, description, throwable);
        }
    }

    // Instance side, reached through SdkComponents.getErrorReporter(): records an SDK error code as an error event.
    public void report(ErrorCode code) {
        report(code, null);
    }

    public void report(ErrorCode code, Object detail) {
        // The detail becomes the description through String.valueOf; a Throwable detail is also
        // passed as the exception, so its text appears in both fields.
        logError(ApptimizeOptions.LogLevel.ERROR.getTag(), code.name(), detail == null ? null : String.valueOf(detail),
                detail instanceof Throwable ? (Throwable) detail : null);
    }

    public void reportWithParams(ErrorCode code, java.util.Map<String, ?> params) {
        // The parameters are serialized as JSON text into the description; a null map leaves the
        // description out.
        logError(ApptimizeOptions.LogLevel.ERROR.getTag(), code.name(), params == null ? null : new JSONObject(params).toString(), null);
    }

    public static void flush() {
        final boolean debugMode = Logger.enabled;

        // The listener's onEvent runs while the lock is held, so a slow listener also delays
        // logError and the setters.
        synchronized (lock) {
            EventListener eventListener = listener;
            if (eventListener == null) {
                return;
            }

            for (JSONObject event : eventQueue.getAll()) {
                eventListener.onEvent(event);
                // When Logger.enabled is true, only the first queued event is sent.
                if (debugMode) {
                    break;
                }
            }
        }
    }

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 112;
                    break;
                case 1:
                    mask = 53;
                    break;
                case 2:
                    mask = 67;
                    break;
                case 3:
                    mask = 57;
                    break;
                default:
                    mask = 82;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    private final static String strings [] =  {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
    };
}
