/*
 * Keeps the SDK's link to a remote dashboard. It opens and closes a session through SessionManager
 * according to the enabled, suspended and shutdown flags. dispatchMessage routes each incoming
 * JSON command to the event bus, the data store or the listener. The send methods build outgoing
 * JSON and hand it to the session. Payloads passed to sendOrQueue wait in a pending queue until
 * one particular incoming command marks the client running and drains the queue. The flags and the
 * running state are guarded by this object's lock, and the key and log texts come from a table
 * filled once when the class loads.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardClient {
    /**
     * Keys and log texts are looked up by fixed index, so each handler depends on its slot. The
     * table is filled by the static initializer before any instance exists.
     */
    private static final String[] strings;

    final String instanceId;
    final String appKey;
    final String environment;
    final SessionManager sessionManager;
    private final ConfigChangeListener dataStore;
    private final ExperimentManager eventBus;
    /**
     * Package-visible and not final, so it can be reassigned after construction; dispatchMessage
     * receives its own settings argument instead of reading this field.
     */
    SdkComponents settings;

    /**
     * Holds payloads that sendOrQueue receives while the client is not running; drainQueue empties
     * it through sendNow. It is built with a size argument of 10.
     */
    private final EventQueue<JSONObject> pendingQueue = new EventQueue<>(10);
    /**
     * May be null; the handlers that need it log a warning instead of calling it while debugLevel
     * is 0.
     */
    EventListener listener;

    /**
     * Read and written only under this object's lock. While it is false, sendOrQueue queues
     * instead of sending.
     */
    private boolean running = false;

    private boolean enabled = true;
    private boolean suspended;
    /**
     * Set only by shutdown and never cleared, so once it is true, start and startIfReady never
     * reopen the session.
     */
    private boolean shutdownRequested = false;

    static final String logTag = DashboardClient.class.getSimpleName();

    /**
     * Public and mutable. In the branches of dispatchMessage and the setters, a value of 0 makes
     * each handled case return at once.
     */
    public static int debugLevel = 0;

    public DashboardClient(String instanceId, String appKey, String environment, String appVersion, WebConnectionFactory configSource, ExperimentManager eventBus, ConfigChangeListener dataStore, SdkComponents settings, boolean suspended) {
        this.instanceId = instanceId;
        this.appKey = appKey;
        this.environment = environment;

        // The session receives a SessionCallback that holds this client, so session events are
        // reported back here.
        sessionManager = new SessionManager(appVersion, configSource, new SessionCallback(this), settings);
        this.eventBus = eventBus;
        this.dataStore = dataStore;
        this.settings = settings;

        this.suspended = suspended;

        // Registered only after every field has been assigned, so the observer gets a client whose
        // fields are all set.
        eventBus.addTrackingListener(new EventObserver(this));
        if (debugLevel != 0) {
            // Flips the shared flag rather than setting it, so each construction with a non-zero
            // debugLevel toggles it again.
            NamedRunnable.debugMode = !NamedRunnable.debugMode;
        }
    }

    /**
     * Opens the session only when the client is not shut down, not suspended and enabled;
     * otherwise it returns without effect.
     */
    public synchronized void start() {
        if (shutdownRequested) {
            return;
        }
        if (suspended) {
            return;
        }
        if (!enabled) {
            return;
        }
        sessionManager.open();
    }

    synchronized void setRunning(boolean running) {
        this.running = running;
    }

    private synchronized boolean isRunning() {
        return this.running;
    }

    /**
     * Sends the attribute key list only while the session is open; changes made while it is closed
     * are neither queued nor sent later.
     */
    public void onAttributesChanged() {
        if (isReady()) {
            sendKnownKeys();
        }
    }

    public void registerObserver(ObserverRegistry listenerRegistry) {
        listenerRegistry.addListener(new ListenerAdapter(this));
    }

    public void setListener(EventListener listener) {
        this.listener = listener;
    }

    /**
     * Disabling closes the session. Enabling reopens it through startIfReady, which still refuses
     * after shutdown or while suspended.
     */
    synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            flushPending();
            if (debugLevel == 0) {
                return;
            }
        }
        startIfReady();
    }

    public synchronized void setSuspended(boolean suspended) {
        // Setting the current value again does nothing, so the session is neither closed nor
        // reopened a second time.
        if (this.suspended == suspended) {
            return;
        }
        this.suspended = suspended;
        if (suspended) {
            flushPending();
            if (debugLevel == 0) {
                return;
            }
        }
        startIfReady();
    }

    /**
     * Permanent: shutdownRequested is never cleared, so later calls to start, setEnabled or
     * setSuspended cannot reopen the session.
     */
    public synchronized void shutdown() {
        shutdownRequested = true;
        flushPending();
    }

    /**
     * Only closes the session; the payloads already in pendingQueue stay where they are.
     */
    private void flushPending() {
        sessionManager.close();
    }

    /**
     * Uses the same guard as start and is reached from setEnabled and setSuspended while the lock
     * is held.
     */
    private synchronized void startIfReady() {
        if (shutdownRequested) {
            return;
        }
        if (suspended) {
            return;
        }
        if (!enabled) {
            return;
        }
        sessionManager.open();
    }

    /**
     * Matches the command string against each known value in turn. With debugLevel 0, the first
     * matching branch returns. A command that matches no branch is logged at the end and triggers
     * a reconnect.
     */
    public void dispatchMessage(final JSONObject message, final SdkComponents settings) {
        final String command = message.optString(strings[17]);
        if (command == null) {
            Logger.error(logTag, strings[31]);
            sessionManager.reconnect();
            if (debugLevel == 0) {
                return;
            }
        }
        // Flushes the event bus first, then asks the listener to refresh if one is set.
        if (command.equals(strings[19])) {
            eventBus.flush();
            if (listener == null) {
                return;
            }
            listener.onRefresh();
            if (debugLevel == 0) {
                return;
            }
        }
        if (command.equals(strings[26])) {
            handleStatus(message);
            if (debugLevel == 0) {
                return;
            }
        }
        // rejectUnsupported always throws, so this command ends dispatch with an
        // UnsupportedOperationException thrown to the caller.
        if (command.equals(strings[45])) {
            rejectUnsupported(message);
            if (debugLevel == 0) {
                return;
            }
        }
        if (command.equals(strings[44])) {
            flushBuffer();
            if (debugLevel == 0) {
                return;
            }
        }
        // This command is accepted and ignored, with no log and no reconnect.
        if (command.equals(strings[30])) {
            return;
        }
        if (command.equals(strings[28])) {
            dataStore.reset();
            if (debugLevel == 0) {
                return;
            }
        }
        if (command.equals(strings[42])) {
            if (listener == null) {
                Logger.warningLocal(logTag, strings[12]);
                if (debugLevel == 0) {
                    return;
                }
            }
            listener.onPreviewMessage(message);
            if (debugLevel == 0) {
                return;
            }
        }
        if (command.equals(strings[35])) {
            if (listener == null) {
                Logger.warningLocal(logTag, strings[33]);
                if (debugLevel == 0) {
                    return;
                }
            }
            listener.onUpdateMessage(message);
            if (debugLevel == 0) {
                return;
            }
        }
        if (command.equals(strings[39])) {
            if (listener == null) {
                Logger.warningLocal(logTag, strings[16]);
                if (debugLevel == 0) {
                    return;
                }
            }
            listener.onVariantMessage(message);
            if (debugLevel == 0) {
                return;
            }
        }
        if (command.equals(strings[34])) {
            if (listener == null) {
                Logger.warningLocal(logTag, strings[14]);
                if (debugLevel == 0) {
                    return;
                }
            }
            listener.onConfigMessage(message);
            if (debugLevel == 0) {
                return;
            }
        }
        // Forwards the message and then requests a refresh, in that order.
        if (command.equals(strings[27])) {
            if (listener == null) {
                Logger.warningLocal(logTag, strings[37]);
                if (debugLevel == 0) {
                    return;
                }
            }
            listener.onResetMessage(message);
            listener.onRefresh();
            if (debugLevel == 0) {
                return;
            }
        }
        // Marks the client running before draining. Payloads queued earlier go out now, and later
        // sendOrQueue calls go straight to sendNow.
        if (command.equals(strings[32])) {
            setRunning(true);
            ErrorReporter.flush();
            drainQueue();
            if (debugLevel == 0) {
                return;
            }
        }
        if (command.equals(strings[24])) {
            if (listener == null) {
                Logger.warningLocal(logTag, strings[23]);
                if (debugLevel == 0) {
                    return;
                }
            }
            listener.onDataMessage(message);
            if (debugLevel == 0) {
                return;
            }
        }
        // Parses the nested config group and hands it to the event bus. It then sends the group's
        // pending events with a context built from the bus's current attributes, the default
        // snapshot and -1.
        if (command.equals(strings[38])) {
            try {
                ConfigGroup group = ConfigGroup.fromJson(message.getJSONObject(strings[43]), settings);
                eventBus.sendEvent(group);
                sendBatch(group.getPendingEvents(), new EventContext(eventBus.getAttributeProvider(), eventBus.getUserAttributes(), eventBus.getDeviceAttributes(), eventBus.getFeatureFlags(), eventBus.getCustomAttributeList(), eventBus.getUserGroups(), ConfigSnapshot.DEFAULT, -1));
                return;
            } catch (ConditionException e) {
                Logger.warningLocalThrowable(logTag, strings[29], e);
                return;
            } catch (JSONException e) {
                Logger.warningLocalThrowable(logTag, strings[41], e);
                if (debugLevel == 0) {
                    return;
                }
            }
        }
        if (command.equals(strings[22])) {
            sendKnownKeys();
            if (debugLevel == 0) {
                return;
            }
        }
        if (command.equals(strings[36])) {
            // A code of 8 shuts the tracker down instead of reconnecting
            if (message.optInt(strings[40]) == 8) {
                shutdown();

                // The session's close reason is appended only when it differs from the fixed text
                // in strings[18].
                String logMessage = strings[13];
                if (!strings[18].equals(sessionManager.getCloseReason())) {
                    String reasonPart = strings[21] + sessionManager.getCloseReason();
                    logMessage += reasonPart;
                }
                logMessage += strings[25];
                Logger.warning(logTag, logMessage);
                if (debugLevel == 0) {
                    return;
                }
            }
            // Any code other than 8 lands here and is logged with the whole message before
            // reconnecting.
            Logger.warningAlwaysLocal(logTag, strings[15] + message);
            sessionManager.reconnect();
            if (debugLevel == 0) {
                return;
            }
        }
        // Reached by a command that no branch handled: the whole message is logged, then the
        // session reconnects.
        Logger.warningAlwaysLocal(logTag, strings[20] + message);
        sessionManager.reconnect();
    }

    /**
     * Ready means the session is open; being running is a separate state, set only when an
     * incoming command arrives.
     */
    public boolean isReady() {
        return sessionManager.isOpen();
    }

    /**
     * Sends a payload right away, wrapped in an envelope, without checking whether the session is ready.
     */
    public void sendNow(JSONObject payload) {
        // The envelope puts a fixed type value beside the payload. On a JSON error, the failure is
        // logged and nothing is sent.
        JSONObject envelope = new JSONObject();
        try {
            envelope.put(strings[60], strings[61]);
            envelope.put(strings[62], payload);
            sessionManager.send(envelope);
        } catch (JSONException e) {
            Logger.errorThrowable(logTag, strings[63], e);
        }
    }

    /**
     * Will either send or queue a payload based on the current status of the event tracker
     */
    public void sendOrQueue(JSONObject payload) {
        // A payload queued here waits until drainQueue runs after the running command arrives.
        if (isRunning()) {
            sendNow(payload);
            if (debugLevel == 0) {
                return;
            }
        }
        pendingQueue.add(payload);
    }

    /**
     * Takes every queued payload through drain and sends each with sendNow, with no running check,
     * since it runs right after running is set.
     */
    private void drainQueue() {
        for (JSONObject eachMessage : pendingQueue.drain()) {
            sendNow(eachMessage);
            if (debugLevel != 0) {
                break;
            }
        }
    }

    /**
     * Logs the status text found under a fixed key; a missing key is logged as an error instead of
     * being thrown.
     */
    public void handleStatus(JSONObject status) {
        try {
            String message = status.getString(strings[3]);
            Logger.infoAlwaysLocal(logTag, strings[1] + message);
        } catch (JSONException e) {
            Logger.errorThrowable(logTag, strings[2], e);
        }
    }

    private void rejectUnsupported(JSONObject message) {
        throw new UnsupportedOperationException(strings[0]);
    }

    private void flushBuffer() {
        eventBus.flush();
    }

    /**
     * Sent at once rather than queued, even before the client is running. The parameters become a
     * nested JSON object, and the event type is written by its key.
     */
    public void sendEvent(String eventName, EventType eventType, Map<String, Object> parameters) {
        try {
            JSONObject event = new JSONObject();
            event.put(strings[55], strings[54]);
            event.put(strings[51], eventName);
            event.put(strings[53], eventType.getKey());
            JSONObject parametersJSON = new JSONObject(parameters);
            event.put(strings[52], parametersJSON);
            sendNow(event);
        } catch (JSONException e) {
            Logger.error(logTag, strings[50]);
        }
    }

    /**
     * Goes through sendOrQueue, so a user id set before the client is running is held and sent
     * when the queue drains.
     */
    public void sendUserId(String userId) {
        try {
            JSONObject eventNode = new JSONObject();
            eventNode.put(strings[11], strings[10]);
            eventNode.put(strings[8], userId);
            sendOrQueue(eventNode);
        } catch (JSONException e) {
            Logger.error(logTag, strings[9]);
        }
    }

    /**
     * Sends or queues the timestamp, then records an analytics event; a JSON error skips both.
     */
    public void sendTimestamp(long timestampMillis) {

        try {
            JSONObject eventNode = new JSONObject();
            eventNode.put(strings[65], strings[67]);
            eventNode.put(strings[64], timestampMillis);
            sendOrQueue(eventNode);

            Analytics.track(strings[68]);
        } catch (JSONException e) {
            Logger.error(logTag, strings[66]);
        }
    }

    /**
     * Sends one payload holding an array of event payloads. An empty list, or one in which no
     * event has a timestamp, still sends a payload with an empty array. It uses sendNow, so it is
     * not held back while the client is not running.
     */
    public void sendBatch(List<PendingEvent> events, EventContext context) {
        try {
            JSONObject payload = new JSONObject();
            payload.put(strings[47], strings[46]);
            JSONArray eventsArray = new JSONArray();

            for (PendingEvent pendingEvent : events) {

                Long tstamp = pendingEvent.getTimestamp();

                // Events without a timestamp are skipped
                if (tstamp != null || debugLevel != 0) {
                    final EventPayload eventPayload = new EventPayload(this, tstamp, pendingEvent, context);
                    eventsArray.put(eventPayload);
                    if (debugLevel != 0) {
                        break;
                    }
                }
            }

            payload.put(strings[49], eventsArray);
            sendNow(payload);
        } catch (JSONException e) {
            Logger.error(logTag, strings[48]);
        }
    }

    /**
     * Sends only the attribute names from all scopes, not their values. It goes straight to the
     * session, without the envelope or the running check.
     */
    public void sendKnownKeys() {
        try {
            final JSONObject docinfo = new JSONObject();
            docinfo.put(strings[56], strings[57]);

            JSONArray attributesArray = new JSONArray();

            Map<String, Object> attrs = eventBus.getScopedAttributes(AttributeScope.ALL);

            for (String key : attrs.keySet()) {
                attributesArray.put(key);

                if (debugLevel != 0) {
                    break;
                }
            }

            docinfo.put(strings[59], attributesArray);

            sessionManager.send(docinfo);
        } catch (JSONException e) {
            Logger.error(logTag, strings[58]);
        }
    }

    /**
     * Sends one entry per registered variable across all keys, each with its default and local
     * values; like sendKnownKeys, it bypasses the envelope and the running check.
     */
    public void sendVariables() {

        try {
            final JSONObject payload = new JSONObject();
            payload.put(strings[5], strings[4]);

            JSONArray variablesArray = new JSONArray();

            final Map<String, List<ApptimizeVar>> varsByKey = VarRegistry.getVarsByKey();
            for (List<ApptimizeVar> vars : varsByKey.values()) {
                for (ApptimizeVar var : vars) {
                    final String defaultValue = VariableAccessor.getDefaultValue(var);
                    final Object localValue = VariableAccessor.getLocalValue(var);
                    VariablePayload variablePayload = new VariablePayload(this, var, defaultValue, localValue);
                    variablesArray.put(variablePayload);

                    if (debugLevel != 0) {
                        break;
                    }
                }

                if (debugLevel != 0) {
                    break;
                }
            }

            payload.put(strings[7], variablesArray);

            sessionManager.send(payload);
        } catch (JSONException e) {
            Logger.error(logTag, strings[6]);
        }
    }

    // Strings are stored XOR-encoded with a rolling five-value key
    private static String decode(String encoded) {
        // Works on a copy of the characters and interns the result, so equal decoded texts share
        // one instance.
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            // The key repeats every five positions; for example, index 7 uses the third value,
            // because 7 % 5 is 2.
            switch (index % 5) {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 126;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        };
        // Sized 69 to match the encoded array, so each slot from 0 to 68 is filled exactly once
        // while the class loads.
        String[] decoded = new String[69];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        strings = decoded;
    }
}
