/*
 * Checks diagnostics and startup guards: the log threshold against the error reporter, a rejected
 * properties key, the floor on the primary interval, the rollout decision and the removal of stale
 * files. Logger and ErrorReporter are set through static calls, so the @After method puts back the
 * VERBOSE level and drops the listener after each test.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {

    @After
    public void reset() {
        Logger.setLevel(ApptimizeOptions.LogLevel.VERBOSE);
        ErrorReporter.clearListener();
    }

    private static String logged() {
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            all.append(item.msg).append('\n');
        }
        return all.toString();
    }

    @Test
    public void aLevelBelowTheThresholdIsNotLoggedAndLocalMessagesStayOutOfTheReporter() {
        final List<String> reported = new ArrayList<>();
        ErrorReporter.setListener(Waiting.recording(reported));
        ShadowLog.clear();
        // With the threshold at WARNING the info message is not logged, yet the reporter still
        // receives it. The local warning is logged but never reported.
        Logger.setLevel(ApptimizeOptions.LogLevel.WARNING);

        Logger.infoAlways("tag", "info-message");
        Logger.warningAlways("tag", "warning-message");
        Logger.warningAlwaysLocal("tag", "local-message");

        assertFalse(logged().contains("info-message"));
        assertTrue(logged().contains("warning-message"));
        assertTrue(logged().contains("local-message"));
        String all = reported.toString();
        assertTrue(all.contains("info-message") && all.contains("warning-message"));
        assertFalse(all.contains("local-message"));
    }

    @Test
    public void anUnknownPropertyKeyThrowsToTheAppAndNothingStarts() {
        Properties properties = new Properties();
        properties.setProperty("unknown", "1");
        // Setup throws the ApptimizeException to the caller and leaves Apptimize.client null.
        assertThrows(ApptimizeException.class, () -> Apptimize.setup(RuntimeEnvironment.getApplication(), "key",
                new ApptimizeOptions(), properties));
        assertNull(Apptimize.client);
    }

    @Test
    public void anIntervalBelowTheMinimumIsRaised() {
        Properties properties = new Properties();
        properties.setProperty("", "1000");
        // A value of 1000 comes back as 3000 while 5000 is kept, so 3000 is the floor
        // getPrimaryInterval applies.
        assertEquals(Long.valueOf(3000L), ApptimizeCore.getPrimaryInterval(properties));
        properties.setProperty("", "5000");
        assertEquals(Long.valueOf(5000L), ApptimizeCore.getPrimaryInterval(properties));
    }

    @Test
    public void theRolloutFractionDecidesInOrOut() {
        String installation = "123e4567-e89b-12d3-a456-426614174000";
        // The same installation id is active with the first ConsentGate flag set and inactive
        // without it. An id not in UUID form leaves the state value at DISABLED.
        RolloutManager.init(RuntimeEnvironment.getApplication(), installation, new ConsentGate(true, false));
        assertTrue(RolloutManager.isActive());
        RolloutManager.init(RuntimeEnvironment.getApplication(), installation, new ConsentGate(false, false));
        assertFalse(RolloutManager.isActive());
        RolloutManager.init(RuntimeEnvironment.getApplication(), "not-a-uuid", new ConsentGate(true, false));
        assertEquals(RolloutLevel.DISABLED.getValue(), RolloutManager.getStateValue());
    }

    @Test
    public void cleaningStaleFilesRemovesLeftoverMarkers() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        java.io.File marker = StoreFiles.getFileIn(context, "leftover");
        // createNewFile returning true shows the marker did not exist before, so its removal below
        // is due to cleanStaleFiles.
        assertTrue(marker.createNewFile());

        ConfigFileCache.cleanStaleFiles(context, new SdkComponents(new Dispatcher(), new SessionConfig(), new EventRouter(true)));
        assertFalse(marker.exists());
    }
}
