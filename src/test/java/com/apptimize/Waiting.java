package com.apptimize;

import static org.junit.Assert.assertNotNull;

import android.content.pm.ApplicationInfo;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

// Shared by the tests: waiting for other threads, the config they work on, and hearing what the error reporter hands on
public final class Waiting {
    private Waiting() {
    }

    // Retries the check, running the main looper between tries, until it passes or about five seconds went by
    public static void await(Runnable check) throws InterruptedException {
        for (int i = 0; ; i++) {
            ShadowLooper.idleMainLooper();
            try {
                check.run();
                return;
            } catch (AssertionError e) {
                if (i == 200) {
                    throw e;
                }
                Thread.sleep(25);
            }
        }
    }

    // Waits for the client's first experiment state, the downloaded config applied
    public static DataSet awaitState(ApptimizeCore core) throws InterruptedException {
        await(() -> assertNotNull(core.getStore().getCurrentState()));
        return core.getStore().getCurrentState();
    }

    // Hands the config to the store as the download does, and runs what it posts to the main thread
    public static void useConfig(ApptimizeCore core, String json) throws Exception {
        core.getStore().sendEvent(ConfigGroup.fromJson(new JSONObject(json), core.getComponents()));
        ShadowLooper.idleMainLooper();
    }

    // Makes the app a development (debuggable) or a release build; DeviceInfo, which keeps its first answer, asks again
    static void debuggable(boolean debuggable) throws Exception {
        ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
        info.flags = debuggable ? info.flags | ApplicationInfo.FLAG_DEBUGGABLE : info.flags & ~ApplicationInfo.FLAG_DEBUGGABLE;
        Field answer = DeviceInfo.class.getDeclaredField("debuggable");
        answer.setAccessible(true);
        answer.set(null, null);
    }

    // Keeps each event the error reporter hands to its listener
    static EventListener recording(final List<String> events) {
        return new EventListener() {
            public void onEvent(JSONObject event) {
                events.add(event.toString());
            }
            public void onRefresh() {}
            public void onPreviewMessage(JSONObject message) {}
            public void onUpdateMessage(JSONObject message) {}
            public void onVariantMessage(JSONObject message) {}
            public void onConfigMessage(JSONObject message) {}
            public void onResetMessage(JSONObject message) {}
            public void onDataMessage(JSONObject message) {}
        };
    }
}
