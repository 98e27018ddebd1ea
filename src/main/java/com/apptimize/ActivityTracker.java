package com.apptimize;

import android.app.Activity;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Root of the node tree of the activity in front: holds the visual changes as a ConditionTree,
// matches them against the activity and lets the view nodes below match the rest.
class ActivityTracker implements ExperimentNode, ConfigSync.ConfigStore, ConfigSync.ConfigValidator, ConfigSync.ConfigApplier {
    static int stopEarly;

    private static final String TAG = ActivityTracker.class.getSimpleName();
    static final String CHANGES = "changes";

    final ActivityScheduler scheduler;
    final StyleState styleState = new StyleState();
    private final List<StyleListener> styleListeners = new CopyOnWriteArrayList<StyleListener>();
    private final NodeFactory factory;
    private final ExperimentManager store;
    private final ImageCache images;
    private final ConditionTree tree = ConditionTree.empty();
    private ConditionTree state = ConditionTree.empty();
    private AttributeMap selector;
    private EventSink rootNode;
    private WeakReference<View> rootView = new WeakReference<View>(null);
    private WeakReference<Activity> activity = new WeakReference<Activity>(null);
    // the editor's changes applied so far, in their JSON form
    private final JSONArray configs = new JSONArray();
    private List<VisualChange> editorRecords = new ArrayList<VisualChange>();
    // the enrolled visual changes asked for last
    private List<VisualChange> requestedStyles;

    ActivityTracker(NodeFactory factory, ExperimentManager store, ImageCache images) {
        this.factory = factory;
        this.scheduler = factory.getScheduler();
        this.store = store;
        this.images = images;
        styleListeners.add(new StyleApplier());
        // a config applied while an activity is in front reaches it at once
        store.addOnExperimentsProcessedListener(new Apptimize.OnExperimentsProcessedListener() {
            @Override
            public void onExperimentsProcessed() {
                requestStyles();
            }
        });
    }

    // the live list of style listeners
    List<StyleListener> getStyleListeners() {
        return styleListeners;
    }

    void attach(Activity activity) {
        this.activity = new WeakReference<Activity>(activity);
        requestStyles();
        checkRunTasks(true);
    }

    // The enrolled variants' visual changes, once their images are in, go to the activity in front
    // (StyleOwner, StyleUpdateTask); a newer request drops an older one.
    private synchronized void requestStyles() {
        final List<VisualChange> styles = store.getEnrolledTests();
        if (styles.equals(requestedStyles)) {
            return;
        }
        requestedStyles = styles;
        images.fetch(styles, new StyleOwner(this, styleState.getVersion(), styles));
    }

    // The records of the enrolled visual changes and of the editor make the tree
    @SuppressWarnings("unchecked")
    private void updateTree() {
        final List<VisualChange> records = new ArrayList<VisualChange>((List<VisualChange>) styleState.getStyles());
        records.addAll(editorRecords);
        tree.addRecords(records);
    }

    // Told by StyleUpdateTask on the activity in front: the tree takes the new styles and is run
    // on the views again
    private class StyleApplier implements StyleListener {
        @Override
        public List<AttributeMap> getSessions() {
            return getRules();
        }

        @Override
        public void onStylesChanged(StyleState state) {
            updateTree();
            checkRunTasks(true);
        }
    }

    // brings the tree up to date with the activity's views; rebuilt when forced or when the
    // activity's root view changed
    void checkRunTasks(boolean force) {
        final Activity current = activity.get();
        if (current == null) {
            return;
        }
        final View view = ViewUtils.getRootView(current);
        if (!force && rootNode != null && rootView.get() == view) {
            rootNode.start();
            return;
        }
        if (rootNode != null) {
            rootNode.dispose();
        }
        selector = SelectorFactory.create(current.getClass(), null, null);
        state = tree.match(selector, new Snapshotter(factory.getPropertyFinder(), view,
                Collections.<Property<?, ?, ?>, Object>emptyMap()));
        rootView = new WeakReference<View>(view);
        rootNode = new ViewNodeImpl(view, this, 0, factory);
        rootNode.flush();
        rootNode.evaluate(true, new HashSet<ExperimentNode>());
    }

    // editor data: {changes: [rules as ConditionRule reads them]}
    void applyEditorData(Activity activity, JSONObject data) {
        final List<VisualChange> records = new ArrayList<VisualChange>();
        final JSONArray changes;
        try {
            changes = data.getJSONArray(CHANGES);
            for (int i = 0; i < changes.length(); i++) {
                final ConditionRule rule = ConditionRule.fromJson(changes.getJSONObject(i), null);
                if (!rule.getTree().path.isEmpty()) {
                    rule.appendStyles(records);
                }
            }
        } catch (JSONException e) {
            Logger.warningThrowable(TAG, CHANGES, e);
            return;
        }
        editorRecords = records;
        updateTree();
        for (int i = 0; i < changes.length(); i++) {
            configs.put(changes.opt(i));
        }
        attach(activity);
    }

    @Override
    public JSONArray getConfigs() {
        return configs;
    }

    // there are changes to apply: the editor's, or enrolled visual changes not asked for yet
    @Override
    public synchronized boolean validate(JSONArray configs) {
        return configs.length() > 0 || !store.getEnrolledTests().equals(requestedStyles);
    }

    // the changes are applied again on the activity in front (after a refresh or a layout pass)
    @Override
    public void apply(JSONArray configs) {
        requestStyles();
        checkRunTasks(true);
    }

    @Override
    public void evaluate(boolean flag, Set<ExperimentNode> set) {
        if (rootNode != null) {
            rootNode.evaluate(flag, set);
        }
    }

    @Override
    public List<AttributeMap> getRules() {
        return new RootSessionList(this, selector);
    }

    @Override
    public ConditionTree getState() {
        return state;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return rootNode == null ? new JSONObject() : rootNode.toJson();
    }

    @Override
    public void resolve(Set<ExperimentNode> set) {
        if (rootNode != null) {
            set.add(rootNode);
            rootNode.resolve(set);
        }
    }
}
