/*
 * Exercises event upload against a ServerStub. Each test starts with an SDK that already has its
 * first state, records events or attributes, calls uploadEvents and reads the requests the stub
 * received. The tests cover the upload's contents, rows kept in the primary database across a
 * restart, a failed upload, uncounted event types and calls after disable.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ServerStub;

@RunWith(RobolectricTestRunner.class)
public class EventsUploadTest {
    private ServerStub server;
    private ApptimizeCore core;

    @Before
    public void start() throws Exception {
        server = ServerStub.start("stubs/config.json");
        core = Apptimize.setup(RuntimeEnvironment.getApplication(), "key", new ApptimizeOptions().setServerUrl(server.url()));
        Waiting.awaitState(core);
    }

    @After
    public void stop() {
        Apptimize.disable();
        server.stop();
    }

    /**
     * Parses the body of the last request by starting at its first brace, which skips the request
     * line and headers before it.
     */
    private JSONObject lastUpload() throws Exception {
        String last = server.received().get(server.received().size() - 1);
        return new JSONObject(last.substring(last.indexOf('{')));
    }

    private String uploaded() {
        StringBuilder all = new StringBuilder();
        for (String request : server.received()) {
            all.append(request).append('\n');
        }
        return all.toString();
    }

    @Test
    public void eventsAndMetricsAreUploadedAndThenCleared() throws Exception {
        // Five calls give five records: the metric, the number, the user attribute and two numeric
        // attributes. The counts and values below add them up per name.
        core.trackEvent("purchase", EventType.METRIC, new HashMap<String, Object>());
        core.recordNumber("revenue", 9.5);
        core.setUserAttribute("opened-settings");
        core.setNumericAttribute("session-length", 4.0);
        core.setNumericAttribute("session-length", 6.0);
        core.getStore().uploadEvents();

        assertTrue(uploaded(), uploaded().contains("POST /results"));
        JSONObject upload = lastUpload();
        // Each event goes as its record writes it; the record's own fields share the hidden key ""
        int records = 0;
        for (int i = 0; i < upload.getJSONArray(ResultsUploader.KEY_EVENTS).length(); i++) {
            JSONObject event = upload.getJSONArray(ResultsUploader.KEY_EVENTS).getJSONObject(i);
            // The type check keeps any other record in the same upload out of the count of five.
            records += EventTypes.o.name().equals(event.opt(BaseRecord.TYPE_KEY)) && event.has("") ? 1 : 0;
        }
        assertEquals(5, records);
        assertEquals(9.5, upload.getJSONObject(ResultsUploader.KEY_VALUES).getDouble("revenue"), 0);
        assertEquals(1, upload.getJSONObject(ResultsUploader.KEY_COUNTS).getInt("opened-settings"));
        // session-length was set twice, so its count is 2 and its value is 4.0 plus 6.0, which is
        // 10.0.
        assertEquals(2, upload.getJSONObject(ResultsUploader.KEY_COUNTS).getInt("session-length"));
        assertEquals(10.0, upload.getJSONObject(ResultsUploader.KEY_VALUES).getDouble("session-length"), 0);
        // A second upload carries no events, so the first one cleared what it sent.
        core.getStore().uploadEvents();
        assertEquals(0, lastUpload().getJSONArray(ResultsUploader.KEY_EVENTS).length());
    }

    private static void awaitStored(DatabaseManager database, int expected) throws InterruptedException {
        Waiting.await(() -> assertEquals(expected, database.count(database.getReadableDatabase())));
    }

    @Test
    public void storedEventsGoOutAfterARestartAndAnUploadDeletesOnlyTheRowsItSent() throws Exception {
        final DatabaseManager database = new DatabaseManager(RuntimeEnvironment.getApplication(), DatabaseType.PRIMARY,
                (ThreadPoolExecutor) Executors.newFixedThreadPool(1));
        // The port is kept so a new stub can listen where the old one did once the SDK restarts.
        int port = java.net.URI.create(server.url()).getPort();
        server.stop();
        // With the server down, the tracked event stays stored, which awaitStored sees as one row.
        core.trackEvent("purchase", EventType.METRIC, new HashMap<String, Object>());
        awaitStored(database, 1);
        final String stored = database.queryAllRows(database.getReadableDatabase()).get(0).toString();

        Apptimize.disable();
        server = new ServerStub(port, new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/config.json")), "UTF-8"));
        core = Apptimize.setup(RuntimeEnvironment.getApplication(), "key", new ApptimizeOptions().setServerUrl(server.url()));
        // uploadEvents runs inside the Runnable, so each run of the check triggers another upload
        // before looking for the stored row's text.
        Waiting.await(new Runnable() {
            @Override
            public void run() {
                core.getStore().uploadEvents();
                assertTrue(uploaded().contains(stored));
            }
        });
        awaitStored(database, 0);

        // A row that no upload had stays
        BaseRecord other = EventRecord.newBuilder().setEventName("other").setKey(EventType.METRIC).build();
        // The other record is written straight through a transaction, marked successful before
        // end, so it sits in the table without any upload having sent it.
        EventTransaction transaction = database.beginTransaction();
        transaction.onBatchLoaded(java.util.Collections.singletonList(other));
        transaction.markSuccessful();
        transaction.end();
        core.trackEvent("purchase", EventType.METRIC, new HashMap<String, Object>());
        awaitStored(database, 2);
        core.getStore().uploadEvents();
        awaitStored(database, 1);
        assertEquals(other.toJson().toString(), database.queryFirstRow(database.getReadableDatabase()).toString());
    }

    @Test
    public void aFailedUploadKeepsTheEvents() throws Exception {
        // The config's own change event goes out first
        core.getStore().uploadEvents();
        // The server is stopped, so the upload after trackEvent fails and the purchase stays
        // pending.
        int port = java.net.URI.create(server.url()).getPort();
        server.stop();
        core.trackEvent("purchase", EventType.METRIC, new HashMap<String, Object>());
        core.getStore().uploadEvents();

        // A new stub on the same port answers with an empty object. server now names it, so
        // lastUpload reads only its requests.
        server = new ServerStub(port, "{}");
        core.getStore().uploadEvents();
        // The retried upload carries exactly the one event kept from the failed attempt.
        assertEquals(1, lastUpload().getJSONArray(ResultsUploader.KEY_EVENTS).length());
    }

    @Test
    public void uncountedAndInternalEventsAreNotCounted() throws Exception {
        core.trackEvent("shown", EventType.UNCOUNTED, new HashMap<String, Object>());
        core.trackEvent("internal", EventType.INTERNAL, new HashMap<String, Object>());
        core.trackEvent("purchase", EventType.METRIC, new HashMap<String, Object>());
        core.getStore().uploadEvents();

        // Only the METRIC event gets a count, and the UNCOUNTED and INTERNAL ones add no key.
        assertEquals(1, lastUpload().getJSONObject(ResultsUploader.KEY_COUNTS).length());
    }

    @Test
    public void callsAfterDisableDoNothing() {
        ExperimentManager store = core.getStore();
        Apptimize.disable();
        store.logEvent("purchase", EventType.METRIC, new HashMap<String, Object>());
        store.uploadEvents();

        // No request to /results appears at all, including from the calls made after disable.
        assertFalse(uploaded().contains("POST /results"));
    }
}
