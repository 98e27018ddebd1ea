/*
 * Repeats the code block and variable checks from a class outside com.apptimize, as app code is
 * written. Each test waits for the downloaded state, then substitutes an empty config so the first
 * run or read gets the default. It then loads stubs/config.json and forces a variant. The code
 * block test also listens for test runs and experiment runs, to check which runs are reported and
 * on which thread.
 */
package com.example.app;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeCore;
import com.apptimize.ApptimizeOptions;
import com.apptimize.ApptimizeTest;
import com.apptimize.ApptimizeTestInfo;
import com.apptimize.ApptimizeVar;
import com.apptimize.VariableRegistry;
import com.apptimize.Waiting;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.ServerStub;

// Code blocks and dynamic variables as an app outside the SDK's package writes them
@RunWith(RobolectricTestRunner.class)
public class AppTestsAndVariablesTest {
    private ServerStub server;
    private ApptimizeCore core;
    /**
     * Records which of checkout's methods ran, in order.
     */
    private final List<String> ran = new ArrayList<>();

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

    @Test
    public void codeBlockRunsBaselineUntilEnrolledThenTheVariant() throws Exception {
        final List<Boolean> onMain = new ArrayList<>();
        // Each entry is true only when the callback came on the main looper and for "checkout".
        core.addTestRunListener(new Apptimize.OnTestRunListener() {
            @Override
            public void onTestRun(ApptimizeTestInfo testInfo, boolean firstRun) {
                onMain.add(Looper.myLooper() == Looper.getMainLooper() && "checkout".equals(testInfo.getTestName()));
            }
        });
        final List<String> experimentRuns = new ArrayList<>();
        core.addExperimentRunListener(new Apptimize.OnExperimentRunListener() {
            @Override
            public void onExperimentRun(String experimentName, String variantName, boolean firstRun) {
                experimentRuns.add(experimentName + "=" + variantName);
            }
        });
        Waiting.awaitState(core);
        // With no tests enrolled, the first run gets baseline, and the expectations below show it
        // reports no run.
        Waiting.useConfig(core, "{\"tests\":[]}");
        // Written in the app's package as an app writes it; the variant's method runs all the same
        ApptimizeTest checkout = new ApptimizeTest() {
            @Override
            public void baseline() {
                ran.add("baseline");
            }

            public void green() {
                ran.add("green");
            }
        };
        core.runTestByName("checkout", checkout);
        Waiting.useConfig(core, new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/config.json")), "UTF-8"));
        // Variant 12 is checkout's "green", so the second run calls green().
        core.getStore().addForcedTest(12L);
        core.runTestByName("checkout", checkout);
        // Runs the listener callbacks posted to the main looper before they are checked.
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("baseline", "green"), ran);
        // A single true: only the enrolled run was reported, and it came on the main thread.
        assertEquals(List.of(true), onMain);
        assertEquals(List.of("checkout=green"), experimentRuns);
    }

    @Test
    public void variableGivesDefaultUntilEnrolledThenTheVariantsValue() throws Exception {
        // The registered variable's value() follows whatever config the client currently holds.
        ApptimizeVar<String> greeting = VariableRegistry.registerVar(new ApptimizeVar<>("greeting", "string", "default", null));
        Waiting.awaitState(core);
        Waiting.useConfig(core, "{\"tests\":[]}");
        assertEquals("default", greeting.value());
        Waiting.useConfig(core, new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/config.json")), "UTF-8"));
        core.getStore().addForcedTest(22L);
        // Read with no looper idle after forcing variant 22, so its "welcome" value must be
        // visible at once.
        assertEquals("welcome", greeting.value());
    }
}
