/*
 * Holds at most one dashboard connection. open builds it from the configured dashboard URL, with
 * app key, app version and an optional device name as headers. Each connection gets its own
 * Listener, and every event is checked against the current connection, so late events from a
 * dropped one are ignored. When a connection ends on its own it is dropped and, while wanted is
 * set, reopened after five seconds on a shared daemon thread. close clears wanted, so nothing
 * reopens after it.
 */
package com.apptimize;

import android.util.Pair;

import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

// Keeps one websocket session to the live dashboard open: opens it, reopens it after it drops
// (unless closed on purpose), and turns its frames into JSON commands for the SessionCallback.
class SessionManager implements WebConnection {
    static final long RECONNECT_DELAY_MS = 5000;

    /**
     * Static, so every instance shares one reopen thread; as a daemon thread it does not keep the
     * process alive.
     */
    private static final ScheduledExecutorService retryTimer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, SessionManager.class.getSimpleName());
            thread.setDaemon(true);
            return thread;
        }
    });

    private final String appVersion;
    private final WebConnectionFactory configSource;
    private final SessionCallback callback;
    private final SdkComponents settings;

    private WebConnection connection;
    private boolean connected;
    private boolean wanted;
    private String closeReason;

    SessionManager(String appVersion, WebConnectionFactory configSource, SessionCallback callback, SdkComponents settings) {
        this.appVersion = appVersion;
        this.configSource = configSource;
        this.callback = callback;
        this.settings = settings;
    }

    synchronized void open() {
        wanted = true;
        // A connection already exists, open or still connecting, so a repeated open only marks it
        // as wanted again.
        if (connection != null) {
            return;
        }
        String address = settings == null ? null : settings.getOptions().getDashboardUrl();
        URI uri = address == null ? null : URI.create(address);
        // A missing settings object or dashboard URL leaves no connection and records why in
        // closeReason; wanted stays true, but nothing here schedules a retry.
        if (uri == null) {
            closeReason = "no endpoint";
            return;
        }
        closeReason = null;
        List<Pair<String, String>> headers = new ArrayList<>();
        headers.add(new Pair<>("X-App-Key", callback.owner.appKey));
        headers.add(new Pair<>("X-App-Version", appVersion));
        if (settings != null && settings.getOptions() != null && settings.getOptions().getDeviceName() != null) {
            headers.add(new Pair<>("X-Device-Name", settings.getOptions().getDeviceName()));
        }
        Listener listener = new Listener();
        connection = configSource.open(uri, listener, headers);
        // Tags the listener with its own connection, which is what the identity checks in the
        // callbacks compare against.
        listener.connection = connection;
        connection.start();
    }

    @Override
    public void start() {
        open();
    }

    @Override
    public void close() {
        boolean dropped;
        synchronized (this) {
            // Clearing wanted makes any reopen timer already pending find it false and do nothing;
            // onClose fires only when a connection was actually dropped.
            wanted = false;
            dropped = drop(connection, null);
        }
        if (dropped) {
            callback.onClose();
        }
    }

    // Drops the current connection and opens a new one after a pause.
    void reconnect() {
        boolean dropped;
        synchronized (this) {
            dropped = drop(connection, null);
            // Schedules a reopen even when there was no connection to drop, as long as wanted is
            // set.
            scheduleReopen();
        }
        if (dropped) {
            callback.onClose();
        }
    }

    synchronized boolean isOpen() {
        return connection != null && connected;
    }

    synchronized String getCloseReason() {
        return closeReason;
    }

    void send(JSONObject message) {
        send(message.toString());
    }

    @Override
    public synchronized void send(String text) {
        // Messages sent before onConnect or after a drop are logged and discarded, not queued.
        if (connection == null || !connected) {
            Logger.debugLocal(DashboardClient.logTag, "not connected, dropped a message");
            return;
        }
        connection.send(text);
    }

    // Callers tell the callback after leaving this lock (the tracker calls in holding its own).
    private boolean drop(WebConnection dropped, String reason) {
        // Only the current connection can be dropped, so a late end from a replaced connection
        // returns false and causes neither onClose nor a reopen.
        if (dropped == null || dropped != connection) {
            return false;
        }
        connection = null;
        connected = false;
        // A null reason keeps the previous closeReason; close and reconnect both pass null.
        if (reason != null) {
            closeReason = reason;
        }
        // Closed after the fields are cleared, so any events it raises while closing fail the
        // identity checks.
        dropped.close();
        return true;
    }

    private void scheduleReopen() {
        if (!wanted) {
            return;
        }
        retryTimer.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (SessionManager.this) {
                    // Rechecks wanted under the lock because close may have run during the
                    // five-second wait; open takes the same lock again, which Java's reentrant
                    // monitors allow.
                    if (wanted) {
                        open();
                    }
                }
            }
        }, RECONNECT_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    private void onMessage(WebConnection from, String text) {
        synchronized (this) {
            // Messages from a replaced connection are ignored; parsing and the callback then run
            // outside the lock.
            if (from != connection) {
                return;
            }
        }
        try {
            callback.onMessage(new JSONObject(text));
        } catch (JSONException e) {
            Logger.warningLocalThrowable(DashboardClient.logTag, "bad message", e);
        }
    }

    private void onEnded(WebConnection from, String reason) {
        synchronized (this) {
            if (!drop(from, reason)) {
                return;
            }
            // An unexpected end schedules a reopen unless close has cleared wanted.
            scheduleReopen();
        }
        callback.onClose();
    }

    private class Listener implements SocketListener {
        WebConnection connection;

        @Override
        public void onConnect() {
            synchronized (SessionManager.this) {
                // A connect from a connection that was already dropped or replaced neither marks
                // the session connected nor greets the dashboard.
                if (connection != SessionManager.this.connection) {
                    return;
                }
                connected = true;
            }
            callback.onOpen();
        }

        @Override
        public void onMessage(String text) {
            SessionManager.this.onMessage(connection, text);
        }

        @Override
        public void onMessage(byte[] data) {
            // Binary frames are decoded as UTF-8 and handled like text frames.
            SessionManager.this.onMessage(connection, new String(data, Charset.forName("UTF-8")));
        }

        @Override
        public void onDisconnect(int code, String reason) {
            onEnded(connection, reason);
        }

        @Override
        public void onError(int code, String message) {
            // Errors and exceptions end the session just like a disconnect, with their message
            // kept as the close reason.
            onEnded(connection, message);
        }

        @Override
        public void onException(Exception e) {
            onEnded(connection, String.valueOf(e));
        }
    }
}
