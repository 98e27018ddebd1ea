/*
 * Connects the SDK to a DashboardStub through the dashboard URL option and checks the session. It
 * must open and send a hello with the app key, close on Apptimize.disable, and answer each message
 * with a capture of the front activity. The @After method disables the SDK before stopping the
 * stub.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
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

        // Disable alone must close the session, and the wait checks that the stub sees the
        // disconnect.
        Apptimize.disable();
        Waiting.await(() -> assertFalse(dashboard.connected()));
    }

    @Test
    public void everyDashboardMessageIsTakenAsARefreshWhichSendsTheCaptureOfTheActivityInFront() throws Exception {
        ApptimizeCore core = Apptimize.setup(RuntimeEnvironment.getApplication(), "key",
                new ApptimizeOptions().setDashboardUrl(dashboard.url()));
        // The activity is created, given a text view and brought to visible, so it is the one in
        // front for the capture.
        ActivityController<Activity> shown = Robolectric.buildActivity(Activity.class).create();
        TextView text = new TextView(shown.get());
        text.setText("Buy now");
        shown.get().setContentView(text);
        shown.start().resume().visible();
        // Waiting for the hello first makes sure the session is up before the stub sends anything.
        Waiting.await(() -> assertTrue(dashboard.received().toString().contains("\"appKey\":\"key\"")));

        // the session compares a message's command with hidden strings that are all "", so any message,
        // here one without a command, takes the refresh branch
        dashboard.send("{}");
        Waiting.await(() -> assertEquals(1, captures().size()));
        // the screen is unchanged, and a second refresh sends the capture again
        dashboard.send("{}");
        Waiting.await(() -> assertEquals(2, captures().size()));

        JSONObject capture = new JSONObject(captures().get(1));
        // the views are the activity tree's JSON
        ActivityTracker views = ((ConfigSync) core.getEventSink().listener).editor.host;
        // views is the tracker reached through the event sink's ConfigSync listener and its
        // editor's host. The capture's views array must be exactly one entry holding that
        // tracker's JSON.
        assertEquals(new JSONArray().put(views.toJson()).toString(), capture.getJSONArray("views").toString());
        // The image arrives as Base64 text, and its first two bytes must be the JPEG
        // start-of-image marker.
        byte[] jpeg = Base64.getDecoder().decode(capture.getString("image"));
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    /**
     * Only messages carrying a viewHierarchy field count as captures, which keeps the hello out of
     * the counts.
     */
    private List<String> captures() {
        List<String> found = new ArrayList<>();
        for (String message : dashboard.received()) {
            if (message.contains("\"viewHierarchy\"")) {
                found.add(message);
            }
        }
        return found;
    }
}
