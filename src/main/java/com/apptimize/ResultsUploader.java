/*
 * Batches result uploads. The first event recorded after an upload schedules one call to the
 * attached manager's uploadEvents after delayMillis, and uploadNow schedules one with no delay;
 * both run on a single daemon thread. upload builds one JSON body from the filters, revision,
 * snapshot counts and values, attributes, sequence number, events and enrolled ids. It POSTs that
 * body to resultsUrl and returns the connection only on a 2xx answer. stop shuts the scheduler
 * down and turns later requests into no-ops.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

// Uploads the recorded results, a while after the first unsent event or at once on request
public class ResultsUploader {
    private static final String TAG = ResultsUploader.class.getSimpleName();
    static final String KEY_FILTERS = "filters";
    static final String KEY_REVISION = "revision";
    static final String KEY_COUNTS = "counts";
    static final String KEY_VALUES = "values";
    static final String KEY_USER = "userAttributes";
    static final String KEY_DEVICE = "deviceAttributes";
    static final String KEY_SEQUENCE = "sequence";
    static final String KEY_EVENTS = "events";
    static final String KEY_ENROLLED = "enrolled";

    private final String resultsUrl;
    private final long delayMillis;
    private final ScheduledExecutorService scheduler;
    private ExperimentManager manager;
    private boolean scheduled;
    private boolean stopped;

    public ResultsUploader(String resultsUrl, long delayMillis) {
        this.resultsUrl = resultsUrl;
        this.delayMillis = delayMillis;
        // Daemon threads do not keep the process alive, so an upload still waiting to run is
        // abandoned when the app exits.
        this.scheduler = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, TAG);
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public synchronized void attach(ExperimentManager manager) {
        this.manager = manager;
    }

    /**
     * Coalesces events: while an upload is scheduled, later events add no new one, so a burst of
     * events causes one upload delayMillis after the first.
     */
    public synchronized void notifyEventRecorded() {
        if (!scheduled) {
            scheduled = true;
            submit(delayMillis);
        }
    }

    /**
     * Ignores the scheduled flag, so it can add an immediate upload alongside a delayed one that
     * is already pending.
     */
    public synchronized void uploadNow() {
        submit(0);
    }

    public synchronized void stop() {
        stopped = true;
        scheduler.shutdown();
    }

    private void submit(long delay) {
        // Requests made before attach or after stop are dropped without queuing anything.
        if (stopped || manager == null) {
            return;
        }
        // Captures the manager now, so a later attach does not redirect an upload that is already
        // queued.
        final ExperimentManager target = manager;
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (ResultsUploader.this) {
                    // Cleared before the upload starts, so an event recorded during the upload
                    // schedules the next one.
                    scheduled = false;
                }
                target.uploadEvents();
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    // Posts the results; returns the answered connection, or null when nothing was taken
    public HttpURLConnection upload(List<?> filters, ExperimentGroup config, ExperimentSnapshot data,
                                    Map<String, Object> userAttributes, Map<String, Object> deviceAttributes,
                                    long sequenceNumber, List<?> events, DataSet state) {
        // With no results URL nothing is posted and the caller gets null.
        if (resultsUrl == null) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            JSONObject body = new JSONObject();
            body.put(KEY_FILTERS, new JSONArray(filters));
            body.put(KEY_REVISION, config.getRevision());
            body.put(KEY_COUNTS, new JSONObject(data.getCounts()));
            body.put(KEY_VALUES, new JSONObject(data.getValues()));
            body.put(KEY_USER, new JSONObject(userAttributes));
            body.put(KEY_DEVICE, new JSONObject(deviceAttributes));
            body.put(KEY_SEQUENCE, sequenceNumber);
            JSONArray eventList = new JSONArray();
            for (Object event : events) {
                // AttributeMap events are turned into their JSON form; other events are put into
                // the array as they are.
                eventList.put(event instanceof AttributeMap ? ((AttributeMap) event).toJson() : event);
            }
            body.put(KEY_EVENTS, eventList);
            // A null state puts null, which org.json's put treats as removing the key, so the body
            // then has no enrolled entry.
            body.put(KEY_ENROLLED, state == null ? null : new JSONArray(state.getIds()));

            connection = (HttpURLConnection) new URL(resultsUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            // Any 2xx status counts as success; for example 204 / 100 == 2, while 302 gives 3 and
            // falls through to the warning.
            if (connection.getResponseCode() / 100 == 2) {
                // Returned without being disconnected, so the response can still be read from it.
                return connection;
            }
            Logger.warning(TAG, String.valueOf(connection.getResponseCode()));
        } catch (IOException | JSONException e) {
            Logger.warningThrowable(TAG, resultsUrl, e);
        }
        // On a failed request or exception the connection, if one was opened, is disconnected
        // before returning null.
        if (connection != null) {
            connection.disconnect();
        }
        return null;
    }
}
