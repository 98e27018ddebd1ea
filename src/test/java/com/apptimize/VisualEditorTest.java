/*
 * Drives the visual editor path under Robolectric. An activity brought to the front is tracked by
 * the ActivityTracker reached through the core's ConfigSync listener, and that tracker resolves an
 * ExperimentNode per view. A config with a visual change, handed to the store, is matched against
 * those nodes by the class path from the activity down to a view. One test adds its own "alpha"
 * property so the change is actually applied to views, including one added later. Another checks
 * that ImageCache fetches an image from the stub server and serves it from disk once the server is
 * gone.
 */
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
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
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

    /**
     * Counts the view itself plus all descendants, recursively. A LinearLayout holding two leaf
     * views gives 1 + 1 + 1 = 3.
     */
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
        // visible() attaches the window, so the decor view and its parents exist for the tracker
        // to walk.
        shown.start().resume().visible();

        // Reaches the tracker through package-private fields of the event sink's listener.
        ActivityTracker views = ((ConfigSync) core.getEventSink().listener).editor.host;
        // countViews includes the decor view itself, which the resolved set is not expected to
        // hold.
        int expected = countViews(shown.get().getWindow().getDecorView()) - 1;
        // The nodes are built off the test thread, so the check is retried until the count
        // settles.
        Waiting.await(() -> {
            Set<ExperimentNode> nodes = new HashSet<>();
            views.resolve(nodes);
            // the nodes below the root: every view of the window
            assertEquals(expected, nodes.size());
        });
    }

    // A config with one visual change, alpha 0.5, whose path is the classes from the activity down to the view
    private static void sendHalfAlphaChange(ApptimizeCore core, View target) throws Exception {
        // Walks up from the target and puts each class at the front, so the outermost view comes
        // first. The walk ends where the parent is not a View, as at the top of a window.
        java.util.LinkedList<JSONObject> classes = new java.util.LinkedList<>();
        for (View view = target; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            classes.addFirst(new JSONObject().put(SelectorFactory.CLASS, view.getClass().getName()));
        }
        // The activity's class heads the path, above the window's views.
        classes.addFirst(new JSONObject().put(SelectorFactory.CLASS, Activity.class.getName()));
        // One rule keyed "change", whose only condition sets "alpha" to 0.5 on views matching the
        // path.
        JSONObject rule = new JSONObject().put("key", "change").put("path", new JSONArray(classes))
                .put("conditions", new JSONArray().put(new JSONObject().put("key", "alpha").put("value", 0.5)));
        // ExperimentSpec reads its rules under its hidden key, which is ""
        core.getStore().sendEvent(ConfigGroup.fromJson(new JSONObject().put("tests", new JSONArray())
                .put("experiments", new JSONArray().put(new JSONObject().put("", new JSONArray().put(rule)))),
                core.getComponents()));
    }

    @Test
    public void aConfigsVisualChangeReachesTheViewTreeOfTheActivityInFront() throws Exception {
        ApptimizeCore core = Apptimize.setup(RuntimeEnvironment.getApplication(), "key");
        ActivityController<Activity> shown = Robolectric.buildActivity(Activity.class).create();
        // The tree is outer → [TextView, Button, other, inner → [banner]]. "other" is an ImageView
        // too, but its path lacks the inner layout.
        LinearLayout outer = new LinearLayout(shown.get());
        LinearLayout inner = new LinearLayout(shown.get());
        ImageView banner = new ImageView(shown.get());
        outer.addView(new TextView(shown.get()));
        outer.addView(new android.widget.Button(shown.get()));
        ImageView other = new ImageView(shown.get());
        outer.addView(other);
        inner.addView(banner);
        outer.addView(inner);
        shown.get().setContentView(outer);
        shown.start().resume().visible();
        ActivityTracker views = ((ConfigSync) core.getEventSink().listener).editor.host;
        // the config as the download hands it to the store, with the activity already in front
        sendHalfAlphaChange(core, banner);

        Waiting.await(() -> {
            Set<ExperimentNode> nodes = new HashSet<>();
            views.resolve(nodes);
            Set<String> onBanner = new HashSet<>();
            Set<String> onOther = new HashSet<>();
            for (ExperimentNode node : nodes) {
                // The view a node stands for, read through the node's view reference.
                View view = ((ViewNodeImpl) node).getViewRef().get();
                for (Condition condition : ((ViewNodeImpl) node).state.collect()) {
                    (view == banner ? onBanner : view == other ? onOther : new HashSet<String>()).add(condition.toString());
                }
            }
            // the banner's node holds the change (the ImageView beside the inner layout does not match
            // the path); no view property is registered under "alpha" (DrawableBinder names its
            // properties with hidden "" strings), so the view itself keeps its alpha
            assertEquals(Set.of("alpha=0.5"), onBanner);
            assertEquals(Set.of(), onOther);
            assertEquals(1f, banner.getAlpha(), 0f);
        });
    }

    @Test
    public void anImageIsFetchedKeptOnDiskAndServedAsADrawable() throws Exception {
        ServerStub server = ServerStub.start("stubs/config.json");
        Application app = RuntimeEnvironment.getApplication();
        ApptimizeCore core = Apptimize.setup(app, "key");
        // A separate cache sharing the core's components, so the test can drive its loader
        // directly.
        ImageCache images = new ImageCache(app, new ActivityScheduler(), ThreadPools.BACKGROUND, new NetworkMonitor(app),
                core.getComponents());
        URI uri = URI.create(server.url() + "/images/banner.png");
        images.bitmapLoader.load(uri, 0);
        Waiting.await(() -> assertNotNull(images.createSource().toDrawable(uri)));
        Drawable drawable = images.createSource().toDrawable(uri);
        assertTrue(drawable instanceof BitmapDrawable);
        // Eight is the width the test expects of the stub's banner.png.
        assertEquals(8, ((BitmapDrawable) drawable).getBitmap().getWidth());
        server.stop();

        // with the server gone, another cache serves the image from the disk
        ImageCache later = new ImageCache(app, new ActivityScheduler(), ThreadPools.BACKGROUND, new NetworkMonitor(app),
                core.getComponents());
        later.bitmapLoader.load(uri, 0);
        Waiting.await(() -> assertNotNull(later.createSource().toDrawable(uri)));
    }

    @Test
    public void aViewAddedUnderTheActivityInFrontGetsTheConfigsChange() throws Exception {
        ApptimizeCore core = Apptimize.setup(RuntimeEnvironment.getApplication(), "key");
        ActivityController<Activity> shown = Robolectric.buildActivity(Activity.class).create();
        LinearLayout outer = new LinearLayout(shown.get());
        ImageView first = new ImageView(shown.get());
        outer.addView(first);
        shown.get().setContentView(outer);
        shown.start().resume().visible();
        ActivityTracker views = ((ConfigSync) core.getEventSink().listener).editor.host;
        // Kept outside the retries, so a node found in any pass stays for use below.
        Set<ExperimentNode> nodes = new HashSet<>();
        Waiting.await(() -> {
            views.resolve(nodes);
            assertTrue(!nodes.isEmpty());
        });
        // an alpha property for image views, beside the SDK's own
        ((ViewNodeImpl) nodes.iterator().next()).finder.add(new Property<View, Float, Double>() {
            String getName() {
                return "alpha";
            }

            boolean appliesTo(View view) {
                return view instanceof ImageView;
            }

            Object get(View view) {
                return (double) view.getAlpha();
            }

            void set(View view, Object value) {
                view.setAlpha(((Number) value).floatValue());
            }

            // No reflective methods back this property; get and set do the work.
            List<java.lang.reflect.Method> getMethods() {
                return Collections.emptyList();
            }
        });
        sendHalfAlphaChange(core, first);
        // The property now exists, so the change is applied to the view itself, unlike in the
        // previous test.
        Waiting.await(() -> assertEquals(0.5f, first.getAlpha(), 0f));

        // a view added later is found when the tree is brought up to date, and gets the change too
        ImageView second = new ImageView(shown.get());
        outer.addView(second);
        views.checkRunTasks(false);
        // Checked at once without waiting, so both the tree update and the applied change must
        // happen within checkRunTasks.
        assertEquals(0.5f, second.getAlpha(), 0f);
    }
}
