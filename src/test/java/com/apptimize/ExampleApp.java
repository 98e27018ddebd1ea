/*
 * Walks through the host's side of the SDK in one run. It sets up with server and dashboard URLs,
 * adds four listener kinds, waits for the first state, runs a test, reads a variable, records
 * events and uploads them, forces a variant, sets attributes and ids, refreshes the dashboard with
 * an activity on screen and disables. Results go to standard output through print rather than
 * asserts, and the waits are polls of up to 200 steps of 25 ms.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.DashboardStub;
import stubs.ServerStub;

/**
 * The host's part: starts the SDK, calls each job an app calls once and prints what came back.
 * Run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    @Test
    public void run() throws Exception {
        ServerStub server = ServerStub.start("stubs/config.json");
        DashboardStub dashboard = new DashboardStub();
        Application app = RuntimeEnvironment.getApplication();
        // a development build, as the dashboard session is for one
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // The example.server and example.dashboard system properties replace the stubs' URLs when
        // they are set.
        ApptimizeOptions options = new ApptimizeOptions()
                .setServerUrl(System.getProperty("example.server", server.url()))
                .setDashboardUrl(System.getProperty("example.dashboard", dashboard.url()));
        ApptimizeCore sdk = Apptimize.setup(app, "example-app-key", options);
        print("setup", sdk != null);
        sdk.addTestRunListener(new Apptimize.OnTestRunListener() {
            @Override
            public void onTestRun(ApptimizeTestInfo testInfo, boolean firstRun) {
                print("onTestRun", testInfo.getTestName() + " first=" + firstRun);
            }
        });
        sdk.addExperimentRunListener(new Apptimize.OnExperimentRunListener() {
            @Override
            public void onExperimentRun(String experimentName, String variantName, boolean firstRun) {
                print("onExperimentRun", experimentName + " -> " + variantName);
            }
        });
        sdk.addTestEnrollmentListener(new Apptimize.OnTestEnrollmentChangedListener() {
            @Override
            public void onEnrolledInTest(ApptimizeTestInfo testInfo) {
                print("onEnrolledInTest", testInfo.getTestName() + " -> " + testInfo.getEnrolledVariantName());
            }

            @Override
            public void onUnenrolledInTest(ApptimizeTestInfo testInfo, Apptimize.UnenrollmentReason reason) {
                print("onUnenrolledInTest", testInfo.getTestName() + " " + reason);
            }
        });
        sdk.addExperimentsProcessedListener(new Apptimize.OnExperimentsProcessedListener() {
            @Override
            public void onExperimentsProcessed() {
                print("onExperimentsProcessed", "");
            }
        });
        // Polls for the first state for at most 200 × 25 ms, five seconds, then idles the main
        // looper so listener callbacks queued there print.
        for (int i = 0; i < 200 && sdk.getStore().getCurrentState() == null; i++) {
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
        print("enrolled variants", sdk.getStore().getCurrentState().getIds());

        // runTestByName returns its error rather than throwing it, and the result is printed
        // whether it is null or not.
        RuntimeException error = sdk.runTestByName("checkout", new ApptimizeTest() {
            @Override
            public void baseline() {
                print("runTestByName", "baseline ran");
            }

            public void green() {
                print("runTestByName", "green ran");
            }
        });
        print("runTestByName error", error);
        // Idling the main looper lets callbacks queued by the test run print before the variable
        // is read.
        ShadowLooper.idleMainLooper();
        // The variable has the same name, type and default as the one ConfigDownloadTest
        // registers.
        ApptimizeVar<String> greeting = VariableRegistry.registerVar(new ApptimizeVar<>("greeting", "string", "default", null));
        print("getVariableValue", sdk.getVariableValue(greeting));

        sdk.trackEvent("purchase", EventType.METRIC, Collections.<String, Object>singletonMap("value", 3));
        sdk.recordNumber("revenue", 9.5);
        sdk.setUserAttribute("opened-settings");
        sdk.setNumericAttribute("session-length", 42.0);
        // The printed count covers every request the stub received, not just the upload.
        sdk.getStore().uploadEvents();
        print("uploaded to the results server", server.received().size() + " request(s)");
        // Prints the greeting value under forced variant 22, and clearForcedTests drops the
        // forcing before the attribute calls.
        sdk.getStore().addForcedTest(22L);
        print("forced variant 22, getVariableValue", sdk.getVariableValue(greeting));
        sdk.getStore().clearForcedTests();
        sdk.setAttribute(AttributeKey.USER, "plan", "gold");
        print("getAttributes", sdk.getAttributes(AttributeKey.USER));
        sdk.setUserId("user-1");
        print("getUserId", sdk.getUserId());
        print("getDeviceId", sdk.getDeviceId());
        for (ApptimizeTestInfo info : sdk.getTestInfos().values()) {
            print("getTestInfos", info.getTestName() + " -> " + info.getEnrolledVariantName());
        }
        print("getPendingEvents", sdk.getPendingEvents());

        // an activity on screen; the dashboard asks for a refresh and receives the capture
        ActivityController<Activity> shown = Robolectric.buildActivity(Activity.class).create();
        TextView label = new TextView(shown.get());
        label.setText("Checkout");
        shown.get().setContentView(label);
        shown.start().resume().visible();
        // Waits up to five seconds for the session's first message before asking for a refresh.
        for (int i = 0; i < 200 && dashboard.received().isEmpty(); i++) {
            Thread.sleep(25);
        }
        print("dashboard session", dashboard.connected() + ", hello: " + !dashboard.received().isEmpty());
        // An empty message triggers the refresh, as it does in DashboardSessionTest.
        dashboard.send("{}");
        // Each round idles the main looper, so work queued there for the capture can run, until a
        // message mentions viewHierarchy.
        for (int i = 0; i < 200 && !dashboard.received().toString().contains("viewHierarchy"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        for (String message : dashboard.received()) {
            // Messages longer than 120 characters are cut to their first 120 plus an ellipsis.
            print("dashboard received", message.length() > 120 ? message.substring(0, 120) + "..." : message);
        }

        // The disable line prints whether Apptimize.client is null afterwards, and the stubs are
        // stopped only after the SDK.
        Apptimize.disable();
        print("disable", Apptimize.client == null);
        server.stop();
        dashboard.stop();
    }

    private static void print(String job, Object result) {
        System.out.println("[example] " + job + ": " + result);
    }
}
