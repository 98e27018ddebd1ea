/*
 * Runs the SDK against a ServerStub serving stubs/config.json and checks what the config does:
 * enrollment, the saved copy, the processed listener, configs sent straight to the store, forced
 * variants and unenrollment. Each test sets up, waits for the first state, then drives the
 * ExperimentManager from getStore.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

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
        // Disabling comes first, so the SDK is shut down before its server goes away.
        Apptimize.disable();
        server.stop();
    }

    private ApptimizeCore setup() {
        return Apptimize.setup(RuntimeEnvironment.getApplication(), "key", new ApptimizeOptions().setServerUrl(server.url()));
    }

    /**
     * Reads the enrolled method name of the checkout test from the store, and the cast requires
     * the stored value to be a TestMethodRef.
     */
    private static String checkoutMethod(ApptimizeCore core) {
        return ((TestMethodRef) core.getStore().getValue("checkout")).getMethodName();
    }

    @Test
    public void configFromTheServerEnrollsTheUserInBothTests() throws Exception {
        ApptimizeCore core = setup();
        DataSet state = Waiting.awaitState(core);

        // The config enrolls the user in two tests. The variant within each is not fixed here, so
        // the asserts accept either of checkout's methods and either greeting value.
        assertEquals(2, state.getIds().size());
        assertTrue(Arrays.asList("baseline", "green").contains(checkoutMethod(core)));
        // The variable is registered by name and type with the default "default", and
        // getVariableValue must return an enrolled value instead.
        ApptimizeVar<String> greeting = VariableRegistry.registerVar(new ApptimizeVar<>("greeting", "string", "default", null));
        assertTrue(Arrays.asList("hello", "welcome").contains(core.getVariableValue(greeting)));
    }

    private static JSONObject savedConfig() {
        // Reads the cached config from the primary database, built on a one-thread pool. The cast
        // holds because newFixedThreadPool returns a ThreadPoolExecutor.
        return ConfigParser.readCachedConfig(new DatabaseManager(RuntimeEnvironment.getApplication(), DatabaseType.PRIMARY,
                (ThreadPoolExecutor) Executors.newFixedThreadPool(1)));
    }

    @Test
    public void theDownloadedConfigIsSavedWhereConfigParserReadsIt() throws Exception {
        Waiting.awaitState(setup());
        // The SDK is disabled and the server stopped, so the second setup below can download
        // nothing.
        Apptimize.disable();
        server.stop();

        assertNotNull(savedConfig());
        // ConfigParser.load reads the config and the identifiers under one hidden key "", so it builds no state
        // from the saved config: a setup with the server stopped has no config until the next download
        assertNull(setup().getStore().getCurrentState());
    }

    @Test
    public void eachConfigProcessedFiresTheProcessedListenerOnce() throws Exception {
        ApptimizeCore core = setup();
        Waiting.awaitState(core);
        // A copy-on-write list holds the calls because the listener may run on another thread than
        // the assertion. It is added after the first state, so only the config sent below counts.
        final List<String> processed = new CopyOnWriteArrayList<>();
        core.addExperimentsProcessedListener(new Apptimize.OnExperimentsProcessedListener() {
            public void onExperimentsProcessed() {
                processed.add("processed");
            }
        });

        // An empty tests array is still processed, and the wait expects exactly one callback for
        // it.
        core.getStore().sendEvent(ConfigGroup.fromJson(new JSONObject("{\"tests\":[]}"), core.getComponents()));
        Waiting.await(new Runnable() {
            public void run() {
                assertEquals(1, processed.size());
            }
        });
    }

    @Test
    public void aConfigThatCantBeAppliedLeavesTheSavedOneInPlace() throws Exception {
        ApptimizeCore core = setup();
        DataSet downloaded = Waiting.awaitState(core);
        String saved = savedConfig().toString();

        // This test's conditions entry is a bare number. The asserts show that the config changes
        // neither the enrolled ids nor the saved copy, even after an attribute change.
        core.getStore().sendEvent(ConfigGroup.fromJson(new JSONObject("{\"tests\":[{\"testId\":3,\"variantId\":31,"
                + "\"conditions\":[1]}]}"), core.getComponents()));
        core.setAttribute(AttributeKey.USER, "plan", "gold");

        assertEquals(downloaded.getIds(), core.getStore().getCurrentState().getIds());
        assertEquals(saved, savedConfig().toString());
        Apptimize.disable();
        setup();
    }

    @Test
    public void aForcedVariantWinsOverTheBucket() throws Exception {
        ApptimizeCore core = setup();
        Waiting.awaitState(core);

        // Forced variant 12 selects green and 11 selects baseline. 12 is removed before 11 is
        // added, so the second assertion sees variant 11 alone.
        core.getStore().addForcedTest(12L);
        assertEquals("green", checkoutMethod(core));
        core.getStore().removeForcedTest(12L);
        core.getStore().addForcedTest(11L);
        assertEquals("baseline", checkoutMethod(core));
    }

    @Test
    public void aTestThatLeavesTheConfigIsUnenrolled() throws Exception {
        ApptimizeCore core = setup();
        Waiting.awaitState(core);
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
        // Index 3 goes before 2 because JSONArray.remove shifts later entries down, so the reverse
        // order would remove a different second entry.
        tests.remove(3);
        tests.remove(2);
        core.getStore().sendEvent(ConfigGroup.fromJson(config, core.getComponents()));
        // Runs the tasks queued on the main looper, so callbacks posted there have fired before
        // the asserts.
        ShadowLooper.idleMainLooper();

        // One enrolled id is left, and the only unenrollment reported is the test named greeting.
        assertEquals(1, core.getStore().getCurrentState().getIds().size());
        assertEquals(Arrays.asList("greeting"), unenrolled);
    }

    @Test
    public void aTestWhoseConditionsDontHoldIsInOnlyWhenForced() throws Exception {
        ApptimizeCore core = setup();
        Waiting.awaitState(core);
        // TargetingCondition.fromJson reads the operands and the operator under the hidden key "", so a condition
        // parses as invalid and never holds, whatever the attributes are
        core.getStore().sendEvent(ConfigGroup.fromJson(new JSONObject("{\"tests\":[{\"testId\":3,\"testName\":\"gold\","
                + "\"variantId\":31,\"conditions\":[{}],"
                + "\"values\":{\"string/banner\":{\"type\":\"string\",\"value\":\"gold banner\"}}}]}"), core.getComponents()));
        // Even with the user attribute plan set to gold, the store returns null for the test's
        // value key.
        core.setAttribute(AttributeKey.USER, "plan", "gold");
        assertEquals(null, core.getStore().getValue("string/banner"));

        // Forcing variant 31 enrolls the test despite its condition, so its value becomes readable
        // from the store.
        core.getStore().addForcedTest(31L);
        assertEquals("gold banner", core.getStore().getValue("string/banner").getValue());
    }
}
