package com.apptimize;

import android.os.Message;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Knows the bound state of each name (a BoundMethod) and the client through which this process reaches the others.
 */
public class EventRouter {
    static boolean stopEarly;
    private static final Map<String, BoundMethod> uploaders = new ConcurrentHashMap<>();
    private static volatile EventRouter current;

    private final int sessionId = new Random().nextInt(Integer.MAX_VALUE);
    private final boolean local;
    private volatile ClientBase client;

    public EventRouter(boolean local) {
        this.local = local;
        current = this;
    }

    static EventRouter current() {
        return current;
    }

    static void register(String name, BoundMethod uploader) {
        uploaders.put(name, uploader);
    }

    public BoundMethod lookup(String name) {
        return uploaders.get(name);
    }

    public boolean isLocal() {
        return local;
    }

    public int getSessionId() {
        return sessionId;
    }

    public ClientBase getClient() {
        return client;
    }

    public void setClient(ClientBase client) {
        this.client = client;
    }

    // In a single process the event's owner already holds the state: nothing else to tell
    public void handleEvent(Message message) {
        Logger.verbose(EventRouter.class.getSimpleName(), String.valueOf(message.what));
    }

    public void handleMetric(Message message) {
        Logger.verbose(EventRouter.class.getSimpleName(), String.valueOf(message.what));
    }
}
