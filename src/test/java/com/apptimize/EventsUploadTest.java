package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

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
        for (int i = 0; i < 200 && core.getStore().getCurrentState() == null; i++) {
            Thread.sleep(25);
        }
    }

    @After
    public void stop() {
        Apptimize.disable();
        server.stop();
    }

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
        core.trackEvent("purchase", EventType.METRIC, new HashMap<String, Object>());
        core.recordNumber("revenue", 9.5);
        core.getStore().uploadEvents();

        assertTrue(uploaded(), uploaded().contains("POST /results"));
        assertEquals(2, lastUpload().getJSONArray(EventDispatcher2.KEY_EVENTS).length());
        assertTrue(lastUpload().getJSONObject(EventDispatcher2.KEY_VALUES).has("revenue"));
        core.getStore().uploadEvents();
        assertEquals(0, lastUpload().getJSONArray(EventDispatcher2.KEY_EVENTS).length());
    }

    @Test
    public void aFailedUploadKeepsTheEvents() throws Exception {
        int port = java.net.URI.create(server.url()).getPort();
        server.stop();
        core.trackEvent("purchase", EventType.METRIC, new HashMap<String, Object>());
        core.getStore().uploadEvents();

        server = new ServerStub(port, "{}");
        core.getStore().uploadEvents();
        assertEquals(1, lastUpload().getJSONArray(EventDispatcher2.KEY_EVENTS).length());
    }

    @Test
    public void uncountedAndInternalEventsAreNotCounted() throws Exception {
        core.trackEvent("shown", EventType.UNCOUNTED, new HashMap<String, Object>());
        core.trackEvent("internal", EventType.INTERNAL, new HashMap<String, Object>());
        core.trackEvent("purchase", EventType.METRIC, new HashMap<String, Object>());
        core.getStore().uploadEvents();

        assertEquals(1, lastUpload().getJSONObject(EventDispatcher2.KEY_COUNTS).length());
    }

    @Test
    public void callsAfterDisableDoNothing() {
        ExperimentManager store = core.getStore();
        Apptimize.disable();
        store.logEvent("purchase", EventType.METRIC, new HashMap<String, Object>());
        store.uploadEvents();

        assertFalse(uploaded().contains("POST /results"));
    }
}
