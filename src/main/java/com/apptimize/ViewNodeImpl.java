/*
 * Wraps one Android View, held weakly, as a node in a tree of experiment nodes. Each node matches
 * its parent's condition tree against a selector built from its view's class and index, turns the
 * resulting conditions into property overrides, and writes those onto the view when evaluated.
 * start and flush rebuild child nodes through the factory, and reset cascades to them, while
 * toJson describes the view, its properties with overrides applied, and its children recursively.
 * The updating flag and pending set keep register from reacting to this node's own writes or
 * re-entering for the same property. After finish, setLevel stops moving the node, and evaluate
 * only runs when the caller marks it involved.
 */
package com.apptimize;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewNodeImpl implements EventSink {

    static final String TAG = ViewNodeImpl.class.getSimpleName();
    static final String[] STRINGS;
    private final NodeFactory factory;
    final PropertyFinder finder;
    private final ActivityScheduler hooks;
    private final Tracker tracker;
    /**
     * Weak so the node doesn't keep the view alive; every method checks for a collected view and
     * returns an empty or no-op result.
     */
    private final WeakReference<View> view;
    private ExperimentNode root;
    private Integer index;
    /**
     * Set by finish; from then on setLevel keeps the current parent and index, and evaluate does
     * nothing unless called with involved true.
     */
    private boolean frozen = false;
    ConditionTree state;
    private Integer stateHash = null;
    private List<Binding> bindings = new ArrayList<Binding>();
    /**
     * Property to value written onto the view, rebuilt by applyState; the first condition found
     * for a property wins.
     */
    Map<Property<?, ?, ?>, Object> overrides;
    /**
     * True while applyValues is writing to the view, so register ignores the change callbacks
     * those writes trigger.
     */
    boolean updating = false;
    /**
     * Properties whose register call is in progress, blocking a nested register for the same
     * property.
     */
    private Set<Property<?, ?, ?>> pending = new HashSet<>();
    private List<EventSink> children;

    // each entry is masked char by char with a repeating five-value key
    static {
        final String[] masked = {
                "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", ""
        };
        final char[] key = {80, 6, 88, 124, 87};
        STRINGS = new String[masked.length];
        for (int s = 0; s < masked.length; s++) {
            final char[] chars = masked[s].toCharArray();
            for (int c = 0; c < chars.length; c++) {
                // Position c uses key[c % 5], so c = 7 uses key[2] = 88.
                chars[c] = (char) (chars[c] ^ key[c % key.length]);
            }
            STRINGS[s] = new String(chars).intern();
        }
    }

    public ViewNodeImpl(View view, ExperimentNode root,
                        Integer index, NodeFactory factory) {
        this.view = new WeakReference<View>(view);
        this.root = root;
        this.index = index;
        this.overrides = new HashMap<Property<?, ?, ?>, Object>();
        this.factory = factory;
        this.finder = factory.getPropertyFinder();
        this.hooks = factory.getScheduler();
        this.tracker = factory.getTracker();
        this.children = new ArrayList<EventSink>();
        this.state = ConditionTree.empty();
    }

    @Override
    public void flush() {
        // State is recomputed before the children list is replaced, so the reset cascade reaches
        // the old children.
        reset();
        this.children = findChildNodes();
    }

    @Override
    public void setLevel(ExperimentNode parent, Integer index) {
        // Once frozen the node keeps its place, but its state is still recomputed against whatever
        // root it holds.
        if (!this.frozen) {
            this.root = parent;
            this.index = index;
        }
        reset();
    }

    @Override
    public void finish() {
        this.frozen = true;
    }

    private ConditionTree captureState() {
        final View v = view.get();
        if (v == null) {
            return ConditionTree.empty();
        }
        // The Snapshotter gets the live overrides map, so matching sees the values this node
        // currently imposes.
        return root.getState().matchExpanded(selectorFor(v), new Snapshotter(finder, v, overrides));
    }

    @Override
    public void reset() {
        applyState(captureState());
    }

    private void applyState(ConditionTree newState) {
        // Skipping when both states are empty avoids resetting every child and clearing overrides
        // when nothing applies.
        if (this.state.isEmpty() && newState.isEmpty()) {
            return;
        }
        Logger.trace(
                STRINGS[15] + index + STRINGS[13] + this.state.collect().size(),
                view.get()
        );
        this.state = newState;
        // Children are reset before this node's overrides are rebuilt, so they match against the
        // already-updated state.
        for (final EventSink child : children) {
            child.reset();
        }
        overrides.clear();
        for (final Condition condition : this.state.collect()) {
            Logger.debug(STRINGS[14], condition);
            // Every matched condition's event is tracked, even when no property resolves for its
            // key.
            tracker.track(condition.getEvent());
            final Property<?, ?, ?> property = view.get() == null ? null : finder.findProperty(view.get(), String.valueOf(condition.getKey()));
            // A null property (view gone or key unknown) is dropped, and a later condition for the
            // same property can't replace an earlier one.
            if (property != null && !overrides.containsKey(property)) {
                overrides.put(property, condition.getValue());
            }
        }
        this.bindings = this.state.getRules();
        // Listening is registered again on every state change, with this state's bindings kept for
        // stop and dispose.
        observeView();
        stateHash = newState.peekValue();
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return buildJson();
    }

    protected List<EventSink> findChildNodes() {
        final List<EventSink> found = new ArrayList<EventSink>();
        final View v = view.get();
        if (v == null) {
            return found;
        }
        if (v instanceof ViewGroup) {
            final ViewGroup vg = (ViewGroup) v;
            for (int i = 0, l = vg.getChildCount(); i < l; ++i) {
                // Unsupported children are skipped but still advance i, so a node's index is its
                // position among all children, not among supported ones.
                if (!factory.isSupported(vg.getChildAt(i))) {
                    continue;
                }
                found.add(factory.createNode(vg.getChildAt(i), this, i));
            }
        }
        return found;
    }

    @Override
    public void start() {
        final Set<ExperimentNode> involved = new HashSet<ExperimentNode>();
        // resolve walks the children list as it stood before this call, because findChildNodes
        // replaces it only on the next line.
        resolve(involved);
        this.children = findChildNodes();
        for (final EventSink v : this.children) {
            // Children evaluate with involved false, so a frozen child returns at once, and one
            // already in the set skips applying its own values.
            v.evaluate(false, involved);
        }
    }

    @Override
    public void resolve(Set<ExperimentNode> involved) {
        for (final EventSink v : children) {
            // Every descendant is added depth-first, so the set ends up holding the whole subtree
            // below this node.
            involved.add(v);
            v.resolve(involved);
        }
    }

    private JSONObject buildJson() throws JSONException {
        // The scheduler hook runs even when the view is already collected and an empty object is
        // returned.
        hooks.beforeDescribe();
        final View v = view.get();
        if (v == null) {
            return new JSONObject();
        }
        final JSONObject jsonObject = describeView(v);
        final JSONArray props = finder.listProperties(v);
        // Runs before the empty-list log, so each listed property gets its displayed value filled
        // in.
        applyOverrides(v, props);
        if (props.length() == 0) {
            Logger.verboseAlways(TAG, STRINGS[17] + v.getClass().getName());
        }

        // build a list of child JSON objects
        JSONArray childrenJson = new JSONArray();
        for (ExperimentNode child : children) {
            childrenJson.put(child.toJson());
        }
        jsonObject.put(STRINGS[18], childrenJson);

        jsonObject.put(STRINGS[16], props);
        return jsonObject;
    }

    private void applyOverrides(View v, JSONArray props) throws JSONException {
        for (int i = 0; i < props.length(); ++i) {
            final JSONObject prop = props.getJSONObject(i);
            final Property<?, ?, ?> p = finder.findProperty(v, prop.getString(STRINGS[22]));
            Object value;
            // An override wins; otherwise the property's own reported value is copied. An unknown
            // name gives a null property, which HashMap accepts as a key, so it falls back unless
            // a null key was stored.
            if (overrides.containsKey(p)) {
                value = overrides.get(p);
            } else {
                value = prop.get(STRINGS[21]);
            }
            prop.put(STRINGS[20], value);
        }
    }

    @Override
    public ConditionTree getState() {
        return state;
    }

    @Override
    public List<AttributeMap> getRules() {
        final View v = view.get();
        if (v == null) {
            return new ArrayList<AttributeMap>();
        }
        // The parent's rule path plus this view's selector, so the list grows by one entry per
        // level below the root.
        final List<AttributeMap> rules = root.getRules();
        rules.add(selectorFor(v));
        return rules;
    }

    protected AttributeMap selectorFor(final View view) {
        // The selector combines the view's class with the node's index, so two same-class siblings
        // differ only by index.
        return SelectorFactory.create(view.getClass(), STRINGS[25], index);
    }

    private JSONObject describeView(final View view) throws JSONException {
        final Point offset = ViewUtils.getScreenLocation(view);
        final JSONObject jsonObject = new JSONObject();
        // Left and top are relative to the parent, so the screen offset is added; a view at left
        // 10 with an offset of 40 reports 50.
        jsonObject.put(STRINGS[9], view.getLeft() + offset.x);
        jsonObject.put(STRINGS[4], view.getClass().getName());
        jsonObject.put(STRINGS[7], AttributeMap.listToJson(getRules()));
        jsonObject.put(STRINGS[12], describeClickable(view));
        jsonObject.put(STRINGS[5], describeExtras(view));
        jsonObject.put(STRINGS[6], view.getWidth());
        jsonObject.put(STRINGS[8], view.getTop() + offset.y);
        jsonObject.put(STRINGS[11], view.getHeight());
        jsonObject.put(STRINGS[10], ViewUtils.describe(view));
        // Only containers get the extra group description.
        if (view instanceof ViewGroup) {
            jsonObject.put(STRINGS[3],
                    ViewGroupJson.toJson((ViewGroup) view));
        }

        return jsonObject;
    }

    private JSONObject describeExtras(final View view) {
        return new ExtraDescriptor(this, view);
    }

    protected JSONArray describeClickable(final View view) {
        final JSONArray clickable = new JSONArray();
        if (view.isClickable()) {
            clickable.put(STRINGS[1]);
        }
        return clickable;
    }

    @Override
    public void evaluate(boolean involved, Set<ExperimentNode> nodes) {
        // A frozen node returns only when not involved; when involved it proceeds as if unfrozen.
        if (frozen) {
            if (!involved) {
                return;
            }
        }

        // Nodes already in the set skip applying their own values but still pass evaluation down
        // to their children.
        if (!nodes.contains(this)) {
            applyAll();
        }
        for (final ExperimentNode child : children) {
            child.evaluate(false, nodes);
        }
    }

    private void applyAll() {
        applyValues(Collections.<Property>emptySet());
    }

    private void applyValues(Collection<Property> ignore) {
        // The scheduler hook runs before the collected-view check, so it fires even when nothing
        // is written.
        hooks.beforeApply();
        final View v = view.get();
        if (v == null) {
            return;
        }
        // The previous flag is saved and restored in finally, so a nested call doesn't clear
        // updating for its caller, even if a setter throws.
        final boolean updatingWas = updating;
        updating = true;
        try {
            if (!overrides.isEmpty()) {
                for (Map.Entry<Property<?, ?, ?>, Object> entry : overrides.entrySet()) {
                    final Property<?, ?, ?> p = entry.getKey();
                    if (ignore.contains(p)) {
                        continue;
                    }

                    // If reading the current value fails with either exception, this stays true
                    // and the value is written anyway.
                    boolean shouldUpdate = true;

                    // only update the property if the value is different
                    try {
                        final Object oldValue = p.get(v);
                        final Object newValue = entry.getValue();
                        shouldUpdate = !JsonUtils.isEqual(oldValue, newValue);
                    } catch (final TraversalException e) {
                        Logger.warningThrowable(
                                TAG,
                                STRINGS[24]
                                        + p.getName(), e
                        );
                    } catch (final JSONException e) {
                        Logger.warningThrowable(
                                TAG,
                                STRINGS[23]
                                        + p.getName(), e
                        );
                    }

                    if (shouldUpdate) {
                        p.set(v, entry.getValue());
                    }
                }
            }
        } finally {
            updating = updatingWas;
        }
    }

    // hands the override to the scheduler instead of setting it right away
    private void scheduleProperty(final Property<?, ?, ?> property) {
        // Must run on the main thread; anywhere else it throws IllegalStateException.
        if (!DeviceInfo.isMainThread()) {
            throw new IllegalStateException(STRINGS[0]);
        }
        // Changes to properties without an override are ignored; otherwise the reapply goes to the
        // scheduler instead of happening inline.
        if (!overrides.containsKey(property)) {
            return;
        }
        final View v = view.get();
        if (v == null) {
            return;
        }
        hooks.post(new PropertyUpdate(this, property, v));
    }

    private void observeView() {
        final View v = view.get();
        if (v == null) {
            return;
        }
        hooks.observe(v, new ViewListener(this, v));
    }

    @Override
    public void register(Property property, final Method method) {
        // Changes caused by applyValues itself are ignored, so writing an override doesn't trigger
        // rescheduling.
        if (updating) {
            return;
        }

        // A repeat register for a property already being handled returns at once; the finally
        // block clears the mark even if scheduling or reset throws.
        if (pending.contains(property)) return;
        try {
            pending.add(property);
            if (BuildConfig.checkMethodCalls) {
                MethodCallChecker.checkReentrant(property, method);
            }

            scheduleProperty(property);
            // After scheduling the reapply, the state is recomputed right away, since the view
            // change may alter which conditions match.
            reset();
        } finally {
            pending.remove(property);
        }
    }

    protected WeakReference<View> getViewRef() {
        return view;
    }

    @Override
    public void stop() {
        for (final Binding binding : bindings) {
            // Only bindings of one kind are tracked on stop; dispose tracks those of a different
            // kind from the same list.
            if (binding.getKind().equals(STRINGS[19])) {
                tracker.track(binding.getHandler());
            }
        }
    }

    @Override
    public void dispose() {
        for (final Binding binding : bindings) {
            if (binding.getKind().equals(STRINGS[2])) {
                tracker.track(binding.getHandler());
            }
        }
    }

}
