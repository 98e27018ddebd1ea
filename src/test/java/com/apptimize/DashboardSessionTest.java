package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import java.util.Base64;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.DashboardStub;

@RunWith(RobolectricTestRunner.class)
public class DashboardSessionTest {
    private DashboardStub dashboard;

    @Before
    public void start() throws Exception {
        dashboard = new DashboardStub();
        Waiting.debuggable(true);
    }

    @After
    public void stop() throws Exception {
        Apptimize.disable();
        dashboard.stop();
    }

    @Test
    public void theSessionOpensToTheDashboardSaysHelloAndClosesOnShutdown() throws Exception {
        Apptimize.setup(RuntimeEnvironment.getApplication(), "key",
                new ApptimizeOptions().setDashboardUrl(dashboard.url()));
        Waiting.await(() -> assertTrue(dashboard.connected()));
        // the upgrade went through and the session's hello came in a masked frame the stand-in decoded
        Waiting.await(() -> assertTrue(dashboard.received().toString().contains("\"appKey\":\"key\"")));

        Apptimize.disable();
        Waiting.await(() -> assertFalse(dashboard.connected()));
    }

    @Test
    public void aDashboardMessageReachesTheEditorWhichCapturesTheActivityInFront() throws Exception {
        Apptimize.setup(RuntimeEnvironment.getApplication(), "key",
                new ApptimizeOptions().setDashboardUrl(dashboard.url()));
        ActivityController<Activity> shown = Robolectric.buildActivity(Activity.class).create();
        TextView text = new TextView(shown.get());
        text.setId(42);
        text.setText("Buy now");
        shown.get().setContentView(text);
        shown.start().resume().visible();
        Waiting.await(() -> assertTrue(dashboard.received().toString().contains("\"appKey\":\"key\"")));

        dashboard.send("{\"command\":\"refresh\"}");
        // the command reached the session's listener, which captured the views and their screenshot
        Waiting.await(() -> assertTrue(dashboard.received().toString().contains("\"viewHierarchy\"")));
        String hierarchy = dashboard.received().stream().filter(m -> m.contains("viewHierarchy")).findFirst().get();
        JSONObject capture = new JSONObject(hierarchy);
        assertTrue(capture.getJSONArray("views").toString().contains("\"id\":42"));
        byte[] jpeg = Base64.getDecoder().decode(capture.getString("image"));
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }
}
