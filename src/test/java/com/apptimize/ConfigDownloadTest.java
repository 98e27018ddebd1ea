package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.ServerStub;

@RunWith(RobolectricTestRunner.class)
public class ConfigDownloadTest {
    private ServerStub server;

    @Before
    public void startServer() throws Exception {
        server = ServerStub.start("stubs/config.json");
    }

    @After
    public void stop() {
        Apptimize.disable();
        server.stop();
    }

    private ApptimizeCore setup() {
        return Apptimize.setup(RuntimeEnvironment.getApplication(), "key", new ApptimizeOptions().setServerUrl(server.url()));
    }

    private static DataSet awaitState(ApptimizeCore core) throws InterruptedException {
        for (int i = 0; i < 200 && core.getStore().getCurrentState() == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        DataSet state = core.getStore().getCurrentState();
        assertNotNull(state);
        return state;
    }

    private static String checkoutMethod(ApptimizeCore core) {
        return ((TestMethodRef) core.getStore().getValue("checkout")).getMethodName();
    }

    @Test
    public void configFromTheServerEnrollsTheUserInBothTests() throws Exception {
        ApptimizeCore core = setup();
        DataSet state = awaitState(core);

        assertEquals(2, state.getIds().size());
        assertTrue(Arrays.asList("baseline", "green").contains(checkoutMethod(core)));
        ApptimizeVar<String> greeting = VariableRegistry.registerVar(new ApptimizeVar<>("greeting", "string", "default", null));
        assertTrue(Arrays.asList("hello", "welcome").contains(core.getVariableValue(greeting)));
    }

    @Test
    public void newSetupWithTheServerStoppedEnrollsFromTheCache() throws Exception {
        DataSet downloaded = awaitState(setup());
        Apptimize.disable();
        server.stop();

        DataSet cached = setup().getStore().getCurrentState();
        assertNotNull(cached);
        assertEquals(downloaded.getIds(), cached.getIds());
    }

    @Test
    public void aForcedVariantWinsOverTheBucket() throws Exception {
        ApptimizeCore core = setup();
        awaitState(core);

        core.getStore().addForcedTest(12L);
        assertEquals("green", checkoutMethod(core));
        core.getStore().removeForcedTest(12L);
        core.getStore().addForcedTest(11L);
        assertEquals("baseline", checkoutMethod(core));
    }

    @Test
    public void aTestThatLeavesTheConfigIsUnenrolled() throws Exception {
        ApptimizeCore core = setup();
        awaitState(core);
        final List<String> unenrolled = new ArrayList<>();
        core.addTestEnrollmentListener(new Apptimize.OnTestEnrollmentChangedListener() {
            @Override
            public void onEnrolledInTest(ApptimizeTestInfo testInfo) {
            }

            @Override
            public void onUnenrolledInTest(ApptimizeTestInfo testInfo, Apptimize.UnenrollmentReason reason) {
                unenrolled.add(testInfo.getTestName());
            }
        });

        JSONObject config = new JSONObject(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/config.json")), "UTF-8"));
        JSONArray tests = config.getJSONArray("tests");
        tests.remove(3);
        tests.remove(2);
        core.getStore().sendEvent(ConfigGroup.fromJson(config, core.getComponents()));
        ShadowLooper.idleMainLooper();

        assertEquals(1, core.getStore().getCurrentState().getIds().size());
        assertEquals(Arrays.asList("greeting"), unenrolled);
    }

    @Test
    public void anAttributeDecidesWhoIsIn() throws Exception {
        ApptimizeCore core = setup();
        awaitState(core);
        core.getStore().sendEvent(ConfigGroup.fromJson(new JSONObject("{\"tests\":[{\"testId\":3,\"testName\":\"gold\","
                + "\"variantId\":31,\"conditions\":[{\"attribute\":\"plan\",\"operator\":\"EQUALS\",\"value\":\"gold\"}],"
                + "\"values\":{\"string/banner\":{\"type\":\"string\",\"value\":\"gold banner\"}}}]}"), core.getComponents()));
        assertEquals(null, core.getStore().getValue("string/banner"));

        core.setAttribute(AttributeKey.USER, "plan", "gold");
        assertEquals("gold banner", core.getStore().getValue("string/banner").getValue());
        core.setAttribute(AttributeKey.USER, "plan", "free");
        assertEquals(null, core.getStore().getValue("string/banner"));
    }
}
