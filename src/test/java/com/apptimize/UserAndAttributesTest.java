package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.ServerStub;

@RunWith(RobolectricTestRunner.class)
public class UserAndAttributesTest {
    private ServerStub server;
    private ApptimizeCore core;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        server = ServerStub.start("stubs/config.json");
        core = setup();
        for (int i = 0; i < 200 && core.getStore().getCurrentState() == null; i++) {
            Thread.sleep(25);
        }
    }

    private ApptimizeCore setup() {
        return Apptimize.setup(context, "key", new ApptimizeOptions().setServerUrl(server.url()));
    }

    @After
    public void stop() {
        Apptimize.disable();
        server.stop();
    }

    @Test
    public void attributesAreKeptPerGroupReadBackAndCleared() {
        core.setAttribute(AttributeKey.USER, "plan", "gold");
        core.setAttribute(AttributeKey.DEVICE, "screen", "large");
        core.setAttribute(AttributeKey.DEFAULT, "theme", "dark");

        assertEquals("gold", core.getAttributes(AttributeKey.USER).get("plan"));
        assertEquals("dark", core.getAttribute("theme"));
        assertTrue(!core.getAttributes(AttributeKey.DEVICE).containsKey("plan"));
        core.clearAttributes(AttributeKey.USER);
        assertTrue(core.getAttributes(AttributeKey.USER).isEmpty());
        assertEquals("large", core.getAttributes(AttributeKey.DEVICE).get("screen"));
    }

    @Test
    public void aNewUserIdIsPersistedAndReportsEachTestUnenrolledAndEnrolledOnce() {
        final List<Apptimize.UnenrollmentReason> reasons = new ArrayList<>();
        final List<String> enrolled = new ArrayList<>();
        core.addTestEnrollmentListener(new Apptimize.OnTestEnrollmentChangedListener() {
            public void onEnrolledInTest(ApptimizeTestInfo info) {
                enrolled.add(info.getTestName());
            }

            public void onUnenrolledInTest(ApptimizeTestInfo info, Apptimize.UnenrollmentReason reason) {
                reasons.add(reason);
            }
        });
        core.setUserId("user-1");
        ShadowLooper.idleMainLooper();

        assertEquals("user-1", core.getUserId());
        assertEquals("user-1", DeviceInfo.getUserId(context));
        assertEquals(Arrays.asList(Apptimize.UnenrollmentReason.CUSTOMER_USER_ID_CHANGED,
                Apptimize.UnenrollmentReason.CUSTOMER_USER_ID_CHANGED), reasons);
        assertEquals(2, enrolled.size());
        Apptimize.disable();
        assertEquals("user-1", setup().getUserId());
    }

    @Test
    public void forcedTestsChangeEnrollmentAndStayInTheStoredGroup() {
        core.getStore().addForcedTest(12L);
        core.getStore().addForcedTest(22L);
        assertTrue(core.getStore().getCurrentConfig().getForcedTestIds().contains(12L));
        assertTrue(core.getStore().getCurrentState().getIds().contains(22L));

        core.getStore().removeForcedTest(22L);
        assertTrue(!core.getStore().getCurrentConfig().getForcedTestIds().contains(22L));
        core.getStore().clearForcedTests();
        assertTrue(core.getStore().getCurrentConfig().getForcedTestIds().isEmpty());
        assertNotEquals(null, core.getStore().getCurrentState());
    }
}
