package com.apptimize;

import android.app.Application;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part: starts the SDK, calls each job an app calls once and prints what came back.
 * Run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        ApptimizeOptions options = new ApptimizeOptions()
                .setServerUrl(System.getProperty("example.server"))
                .setDashboardUrl(System.getProperty("example.dashboard"));
        ApptimizeCore sdk = Apptimize.setup(app, "example-app-key", options);
        print("setup", sdk != null);

        RuntimeException error = sdk.runTestByName("example-test", new ApptimizeTest() {
            @Override
            public void baseline() {
                print("runTestByName", "baseline ran");
            }
        });
        print("runTestByName error", error);
        ApptimizeVar<String> greeting = VariableRegistry.registerVar(new ApptimizeVar<>("greeting", "string", "hello", null));
        print("getVariableValue", sdk.getVariableValue(greeting));

        sdk.trackEvent("purchase", EventType.METRIC, Collections.<String, Object>singletonMap("value", 3));
        sdk.recordNumber("revenue", 9.5);
        sdk.setUserAttribute("opened-settings");
        sdk.setNumericAttribute("session-length", 42.0);
        sdk.setAttribute(AttributeKey.USER, "plan", "gold");
        print("getAttributes", sdk.getAttributes(AttributeKey.USER));
        sdk.setUserId("user-1");
        print("getUserId", sdk.getUserId());
        print("getDeviceId", sdk.getDeviceId());
        print("getTestInfos", sdk.getTestInfos());
        print("getPendingEvents", sdk.getPendingEvents());

        Apptimize.disable();
        print("disable", Apptimize.client == null);
    }

    private static void print(String job, Object result) {
        System.out.println("[example] " + job + ": " + result);
    }
}
