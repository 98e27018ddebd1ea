/*
 * Checks the lifecycle of the static Apptimize entry point. setup builds and starts an
 * ApptimizeCore, keeps it in Apptimize.client, creates the primary database and returns the same
 * core when called again, while disable stops it and clears its enrollments. Two tests point the
 * client at a ServerStub serving stubs/config.json, and switch the debuggable flag with
 * Waiting.debuggable to compare a development build with a release build. The last test seeds a
 * disabled developer-mode answer before setup.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.DashboardStub;
import stubs.ServerStub;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {

    @After
    public void tearDown() {
        // The client is static, so disabling after each test keeps one test's client from carrying
        // into the next.
        Apptimize.disable();
    }

    @Test
    public void setupCreatesAndJoinsTheClientAndDisableStopsIt() {
        Context context = RuntimeEnvironment.getApplication();
        ApptimizeCore core = Apptimize.setup(context, "app-key");

        assertSame(core, Apptimize.client);
        assertNotNull(core.getStore());
        assertNotNull(core.getEventSink());
        // The component's event router is the same object the core exposes as its runtime.
        assertSame(core.getComponents().getEventRouter(), core.getRuntime());
        assertTrue(core.getComponents().isStarted());
        assertTrue(context.getDatabasePath(DatabaseType.PRIMARY.getFileName()).exists());
        // A second setup with the same key hands back the running core rather than building
        // another.
        assertSame(core, Apptimize.setup(context, "app-key"));

        Apptimize.disable();
        assertNull(Apptimize.client);
        assertFalse(core.getComponents().isStarted());
        // Disabling empties the store's enrolled tests, not just the static reference.
        assertTrue(core.getStore().getEnrolledTests().isEmpty());
    }

    @Test
    public void aDebuggableAppDownloadsAndIsEnrolled() throws Exception {
        // Set before setup, so the client built next sees a debuggable app.
        Waiting.debuggable(true);
        ServerStub server = ServerStub.start("stubs/config.json");
        try {
            final ApptimizeCore core = Apptimize.setup(RuntimeEnvironment.getApplication(), "key",
                    new ApptimizeOptions().setServerUrl(server.url()));
            // Two is the number of tests the test expects the stub config to describe.
            Waiting.await(() -> assertEquals(2, core.getTestInfos().size()));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aReleaseBuildOpensNoDashboardSession() throws Exception {
        Waiting.debuggable(false);
        ServerStub server = ServerStub.start("stubs/config.json");
        DashboardStub dashboard = new DashboardStub();
        try {
            final ApptimizeCore core = Apptimize.setup(RuntimeEnvironment.getApplication(), "key",
                    new ApptimizeOptions().setServerUrl(server.url()).setDashboardUrl(dashboard.url()));
            // the developer-mode check answered disabled: the config still comes, the dashboard hears nothing
            Waiting.await(() -> assertEquals(2, core.getTestInfos().size()));
            // The dashboard stub must see neither a connection nor any message, while the config
            // still arrives.
            assertFalse(dashboard.connected());
            assertTrue(dashboard.received().isEmpty());
        } finally {
            server.stop();
            dashboard.stop();
        }
    }

    @Test
    public void aStartAfterADisabledDeveloperModeAnswerReturnsAClient() {
        Context context = RuntimeEnvironment.getApplication();
        // what the server's disabled answer leaves behind: a boolean under the key the ids are read under
        DeveloperModeChecker.storeDisabledFlag(context);
        // Even with the disabled flag stored, setup must still hand back a client.
        assertNotNull(Apptimize.setup(context, "key"));
    }
}
