/*
 * Runs ApptimizeService under Robolectric and binds two ServiceClients to it under different
 * shadow pids, checking that the service grants leadership to one client at a time. Each client's
 * SessionListener appends "<pid> leads" or "<pid> follows" to the shared `leads` list, and the
 * tests wait on that list. The pid is set again before each send, so every call is made under the
 * pid of the client making it.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<ApptimizeService> service;
    /**
     * A copy-on-write list, because listener callbacks may be appended from other threads while
     * Waiting.await reads the list.
     */
    private final List<String> leads = new CopyOnWriteArrayList<>();

    @Before
    public void bindTheService() {
        // The service is created first so that onBind has a built service to return a binder from.
        service = Robolectric.buildService(ApptimizeService.class).create();
        // The host hands the service's binder to the bindings
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ApptimizeService.class),
                service.get().onBind(null));
    }

    private ServiceClient client(final int pid) {
        // The pid in effect while the client is constructed is the one its callback labels report.
        ShadowProcess.setPid(pid);
        ServiceClient client = new ServiceClient(new EventRouter(false), app, ApptimizeInitializer.getInstance(app));
        client.setCallback(new SessionListener() {
            public void onFlush() {
            }

            public void onChanged() {
                leads.add(pid + " leads");
            }

            public void onUnchanged() {
                leads.add(pid + " follows");
            }
        });
        return client;
    }

    @Test
    public void aClaimAndAReleasePassTheSingleLeaderOn() throws Exception {
        ServiceClient first = client(101);
        ServiceClient second = client(102);

        ShadowProcess.setPid(101);
        first.sendStart();
        Waiting.await(() -> assertEquals(List.of("101 leads"), leads));
        ShadowProcess.setPid(102);
        second.sendStart();
        // 102 asks while 101 still holds the lead, so its listener hears onUnchanged.
        Waiting.await(() -> assertEquals(List.of("101 leads", "102 follows"), leads));
        ShadowProcess.setPid(101);
        first.sendStop();
        // the release and the new claim go through two clients' queues: claim until the release has arrived
        Waiting.await(() -> {
            // Each retry can add another "102 follows" entry until the release is processed. For
            // that reason only the last entry is checked.
            ShadowProcess.setPid(102);
            second.sendStart();
            assertEquals("102 leads", leads.get(leads.size() - 1));
        });
    }

    @Test
    public void aStopReachesEveryRegisteredClient() throws Exception {
        final ServiceClient first = client(201);
        final ServiceClient second = client(202);
        ShadowProcess.setPid(201);
        first.sendStart();
        ShadowProcess.setPid(202);
        second.sendStart();
        Waiting.await(() -> assertEquals(2, leads.size()));

        // Destroying the service must reach both bound clients, which the test checks through
        // their `disabled` fields.
        service.destroy();
        Waiting.await(() -> assertTrue(first.disabled && second.disabled));
    }
}
