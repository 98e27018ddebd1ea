/*
 * Checks that setUserId on a running client switches the user, persists it through DeviceInfo, and
 * re-enrolls the tests under the new id. start waits for the first downloaded state, so the tests
 * are already enrolled when the user changes. setup() is kept separate so the test can build a
 * second client after disabling the first.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;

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
        Waiting.awaitState(core);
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
        // Runs the enrollment callbacks posted to the main looper before the lists are read.
        ShadowLooper.idleMainLooper();

        assertEquals("user-1", core.getUserId());
        // The id is stored where DeviceInfo reads it, which is what lets a later client see it.
        assertEquals("user-1", DeviceInfo.getUserId(context));
        // One CUSTOMER_USER_ID_CHANGED unenrollment per test the stub config enrolled, which the
        // test expects to be two.
        assertEquals(Arrays.asList(Apptimize.UnenrollmentReason.CUSTOMER_USER_ID_CHANGED,
                Apptimize.UnenrollmentReason.CUSTOMER_USER_ID_CHANGED), reasons);
        assertEquals(2, enrolled.size());
        // A client built after disabling reads the stored id back rather than starting with none.
        Apptimize.disable();
        assertEquals("user-1", setup().getUserId());
    }
}
