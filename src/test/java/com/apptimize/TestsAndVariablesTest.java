/*
 * Runs code blocks and dynamic variables against a client whose config each test replaces through
 * Waiting.useConfig. Each test first waits for the state built from the stub server's download,
 * then hands the store its own JSON. variant() builds a one-test config whose "checkout" value
 * names the method to run. Checkout and the anonymous ApptimizeTest subclasses record in `ran`
 * which method actually ran. The error reporter's listener is swapped in for the variable test and
 * removed again in a finally block.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.ServerStub;

@RunWith(RobolectricTestRunner.class)
public class TestsAndVariablesTest {
    private ServerStub server;
    private ApptimizeCore core;
    /**
     * Appended to by test methods run through runTestByName; read only after the runs.
     */
    private final List<String> ran = new ArrayList<>();

    /**
     * An inner class so its methods can append to `ran`. It has no method named "absent", so the
     * first config below leaves it nothing to run but baseline.
     */
    public class Checkout extends ApptimizeTest {
        @Override
        public void baseline() {
            ran.add("baseline");
        }

        public void green() {
            ran.add("green");
        }
    }

    @Before
    public void start() throws Exception {
        server = ServerStub.start("stubs/config.json");
        core = Apptimize.setup(RuntimeEnvironment.getApplication(), "key", new ApptimizeOptions().setServerUrl(server.url()));
    }

    @After
    public void stop() {
        Apptimize.disable();
        server.stop();
    }

    /**
     * For example, variant("fails", ExperimentValue.CODE_BLOCK) yields test 1, "checkout", variant
     * 12, whose "checkout" value is {"type": CODE_BLOCK, "value": "fails"}.
     */
    private static String variant(String methodOrValue, String type) {
        return "{\"tests\":[{\"testId\":1,\"testName\":\"checkout\",\"variantId\":12,\"variantName\":\"v\",\"values\":"
                + "{\"checkout\":{\"type\":\"" + type + "\",\"value\":\"" + methodOrValue + "\"}}}]}";
    }

    @Test
    public void aMissingOrCheckedVariantFallsBackToBaselineAndARuntimeErrorComesBack() throws Exception {
        Waiting.awaitState(core);
        Waiting.useConfig(core, variant("absent", ExperimentValue.CODE_BLOCK));
        // No method "absent" exists, so baseline runs and `ran` gets its first "baseline".
        core.runTestByName("checkout", new Checkout());
        Waiting.useConfig(core, variant("checked", ExperimentValue.CODE_BLOCK));
        // checked() declares a checked exception. The expected `ran` shows it is not run as the
        // variant and baseline runs instead.
        core.runTestByName("checkout", new ApptimizeTest() {
            @Override
            public void baseline() {
                ran.add("baseline");
            }

            public void checked() throws Exception {
                ran.add("checked");
            }
        });
        final IllegalStateException failure = new IllegalStateException();
        Waiting.useConfig(core, variant("fails", ExperimentValue.CODE_BLOCK));
        // The exception thrown by fails() comes back as the return value, not as a throw. Baseline
        // is empty, so `ran` keeps its two entries.
        RuntimeException returned = core.runTestByName("checkout", new ApptimizeTest() {
            @Override
            public void baseline() {
            }

            public void fails() {
                throw failure;
            }
        });

        assertEquals(List.of("baseline", "baseline"), ran);
        assertSame(failure, returned);
    }

    @Test
    public void variableMismatchesAreReportedAndGiveTheDefault() throws Exception {
        final List<String> reported = new ArrayList<>();
        // Cleared in the finally block so later tests do not report into this list.
        ErrorReporter.setListener(Waiting.recording(reported));
        try {
            Waiting.awaitState(core);
            // The value is typed "number", but the variable below is declared "string", which is
            // the first mismatch.
            Waiting.useConfig(core, "{\"tests\":[{\"testId\":2,\"testName\":\"greeting\",\"variantId\":22,\"values\":"
                    + "{\"string/greeting\":{\"type\":\"number\",\"value\":3}}}]}");
            // Same name and type. `typed` carries no variable code, while `coded` carries
            // "code-1".
            ApptimizeVar<String> typed = new ApptimizeVar<>("greeting", "string", "default", null);
            ApptimizeVar<String> coded = new ApptimizeVar<>("greeting", "string", "default", "code-1");
            assertEquals("default", core.getVariableValue(typed));
            // The type now matches, but the config's variable code "code-2" differs from "code-1",
            // which is the second mismatch.
            Waiting.useConfig(core, "{\"tests\":[{\"testId\":2,\"testName\":\"greeting\",\"variantId\":22,\"values\":"
                    + "{\"string/greeting\":{\"type\":\"string\",\"value\":\"x\",\"variableCode\":\"code-2\"}}}]}");
            assertEquals("default", core.getVariableValue(coded));
        } finally {
            ErrorReporter.clearListener();
        }
        // The reporter may hand on other events too, so only those naming VARIABLE_MISMATCH are
        // counted. Expected: one per lookup.
        int mismatches = 0;
        for (String event : reported) {
            mismatches += event.contains(ErrorCode.VARIABLE_MISMATCH.name()) ? 1 : 0;
        }
        assertEquals(2, mismatches);
    }

    @Test
    public void testInfosAndListenersDescribeTheEnrolledTests() throws Exception {
        Waiting.awaitState(core);
        // An empty config first, so that loading the stub config afterwards enrolls the tests as a
        // change the listeners hear.
        Waiting.useConfig(core, "{\"tests\":[]}");
        final List<String> enrolled = new CopyOnWriteArrayList<>();
        final List<String> processed = new CopyOnWriteArrayList<>();
        core.addTestEnrollmentListener(new Apptimize.OnTestEnrollmentChangedListener() {
            public void onEnrolledInTest(ApptimizeTestInfo info) {
                enrolled.add(info.getTestName() + "=" + info.getEnrolledVariantName());
            }
            public void onUnenrolledInTest(ApptimizeTestInfo info, Apptimize.UnenrollmentReason reason) {
            }
        });
        Apptimize.OnExperimentsProcessedListener listener = new Apptimize.OnExperimentsProcessedListener() {
            public void onExperimentsProcessed() {
                processed.add("processed");
            }
        };
        core.addExperimentsProcessedListener(listener);
        Waiting.useConfig(core, new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/config.json")), "UTF-8"));
        // Forcing variant 12 puts "checkout" on its "green" variant, as the next assertion
        // expects.
        core.getStore().addForcedTest(12L);
        ShadowLooper.idleMainLooper();

        assertEquals("green", core.getTestInfos().get("checkout").getEnrolledVariantName());
        Waiting.await(() -> assertTrue(enrolled.contains("checkout=green")));
        // Pending events are keyed by test id, here 1.
        assertTrue(core.getPendingEvents().containsKey(1L));
        Waiting.await(() -> assertTrue(processed.size() > 0));
        // The sleep and the idle drain callbacks already posted, so `before` counts everything
        // delivered to the listener so far.
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        int before = processed.size();
        core.removeExperimentsProcessedListener(listener);
        // A change made after removal must not reach the removed listener.
        core.getStore().addForcedTest(22L);
        ShadowLooper.idleMainLooper();
        assertEquals(before, processed.size());
    }
}
