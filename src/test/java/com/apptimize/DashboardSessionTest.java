package com.apptimize;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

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

    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void theSessionOpensToTheDashboardSaysHelloAndClosesOnShutdown() throws Exception {
        Apptimize.setup(RuntimeEnvironment.getApplication(), "key",
                new ApptimizeOptions().setDashboardUrl(dashboard.url()));
        await(dashboard::connected);
        // the upgrade went through and the session's hello came in a masked frame the stand-in decoded
        await(() -> dashboard.received().toString().contains("\"appKey\":\"key\""));

        Apptimize.disable();
        await(() -> !dashboard.connected());
        assertFalse(dashboard.connected());
    }
}
