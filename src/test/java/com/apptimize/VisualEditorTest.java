package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.URI;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.ServerStub;

@RunWith(RobolectricTestRunner.class)
public class VisualEditorTest {
    @After
    public void stop() {
        Apptimize.disable();
    }

    private static int countViews(View view) {
        int count = 1;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += countViews(((ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }

    @Test
    public void theActivityInFrontGetsAViewTreeNodeForEachOfItsViews() throws Exception {
        ApptimizeCore core = Apptimize.setup(RuntimeEnvironment.getApplication(), "key");
        ActivityController<Activity> shown = Robolectric.buildActivity(Activity.class).create();
        LinearLayout layout = new LinearLayout(shown.get());
        layout.addView(new TextView(shown.get()));
        layout.addView(new ImageView(shown.get()));
        shown.get().setContentView(layout);
        shown.start().resume().visible();

        ActivityTracker views = ((ConfigSync) core.getEventSink().listener).editor.host;
        int expected = countViews(shown.get().getWindow().getDecorView()) - 1;
        Waiting.await(() -> {
            Set<ExperimentNode> nodes = new HashSet<>();
            views.resolve(nodes);
            // the nodes below the root: every view of the window
            assertEquals(expected, nodes.size());
        });
    }

    @Test
    public void anImageIsFetchedKeptOnDiskAndServedAsADrawable() throws Exception {
        ServerStub server = ServerStub.start("stubs/config.json");
        Application app = RuntimeEnvironment.getApplication();
        ApptimizeCore core = Apptimize.setup(app, "key");
        ImageCache images = new ImageCache(app, new ActivityScheduler(), ThreadPools.BACKGROUND, new NetworkMonitor(app),
                core.getComponents());
        URI uri = URI.create(server.url() + "/images/banner.png");
        images.bitmapLoader.load(uri, 0);
        Waiting.await(() -> assertNotNull(images.createSource().toDrawable(uri)));
        Drawable drawable = images.createSource().toDrawable(uri);
        assertTrue(drawable instanceof BitmapDrawable);
        assertEquals(8, ((BitmapDrawable) drawable).getBitmap().getWidth());
        server.stop();

        // with the server gone, another cache serves the image from the disk
        ImageCache later = new ImageCache(app, new ActivityScheduler(), ThreadPools.BACKGROUND, new NetworkMonitor(app),
                core.getComponents());
        later.bitmapLoader.load(uri, 0);
        Waiting.await(() -> assertNotNull(later.createSource().toDrawable(uri)));
    }
}
