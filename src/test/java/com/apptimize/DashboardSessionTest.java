package com.apptimize;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.DashboardStub;

@RunWith(RobolectricTestRunner.class)
public class DashboardSessionTest {
    private DashboardStub dashboard;

    @Before
    public void start() throws Exception {
        dashboard = new DashboardStub();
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
}
