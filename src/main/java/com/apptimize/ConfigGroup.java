/*
 * Holds an experiment config's specs, test variants, event type names and pending events, reads it
 * from and writes it to JSON, and answers queries by treating it as a Node tree. fromJson builds
 * each part from an optional array, and a missing array counts as empty. toJson writes the same
 * keys on top of the base config's JSON. getTests, getEnrolledExperiments, findEnrolled and
 * getVisualChanges each walk the tree depth first from the group, through each spec and its
 * children and then the tests, with a visitor that fills a list or a reference.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;

// A config with tests: the experiment specs (with their rules) and the test variants.
public class ConfigGroup extends ExperimentConfig implements Node
{
    static final String KEY_EXPERIMENTS = "experiments";
    static final String KEY_TESTS = "tests";
    static final String KEY_EVENT_TYPES = "eventTypes";
    static final String KEY_PENDING_EVENTS = "pendingEvents";

    private final List<ExperimentSpec> specs;
    private final List<EnrolledExperiment> tests;
    private final List<String> eventTypeNames;
    private final JSONArray pendingEvents;

    public ConfigGroup(String type, int configId, List<String> uploadUrls, List<ExperimentSpec> specs,
                       List<EnrolledExperiment> tests, List<String> eventTypeNames, JSONArray pendingEvents)
    {
        super(type, configId, uploadUrls);
        // The lists are copied and made unmodifiable, so later changes to the caller's lists don't
        // reach the group, and getExperimentSpecs hands out a read-only list.
        this.specs = Collections.unmodifiableList(new ArrayList<ExperimentSpec>(specs));
        this.tests = Collections.unmodifiableList(new ArrayList<EnrolledExperiment>(tests));
        this.eventTypeNames = Collections.unmodifiableList(new ArrayList<String>(eventTypeNames));
        this.pendingEvents = pendingEvents;
    }

    static boolean isGroup(JSONObject json)
    {
        // Either key is enough for the JSON to be read as a group, even when its array is empty.
        return json.has(KEY_EXPERIMENTS) || json.has(KEY_TESTS);
    }

    public static ConfigGroup fromJson(JSONObject json, SdkComponents configProvider)
    {
        List<ExperimentSpec> specs = new ArrayList<ExperimentSpec>();
        JSONArray array = json.optJSONArray(KEY_EXPERIMENTS);
        // The null check in the loop condition turns a missing array into an empty list; an entry
        // that is not an object reaches ExperimentSpec.fromJson as null.
        for (int i = 0; array != null && i < array.length(); i++) {
            specs.add(ExperimentSpec.fromJson(array.optJSONObject(i), configProvider));
        }
        List<EnrolledExperiment> tests = new ArrayList<EnrolledExperiment>();
        array = json.optJSONArray(KEY_TESTS);
        for (int i = 0; array != null && i < array.length(); i++) {
            tests.add(EnrolledExperiment.fromJson(array.optJSONObject(i)));
        }
        List<String> names = new ArrayList<String>();
        array = json.optJSONArray(KEY_EVENT_TYPES);
        for (int i = 0; array != null && i < array.length(); i++) {
            names.add(array.optString(i));
        }
        JSONArray pending = json.optJSONArray(KEY_PENDING_EVENTS);
        // Missing fields fall back to defaults: type to null, config id to 0, pending events to a
        // new empty array, so getPendingEvents never meets null.
        return new ConfigGroup(json.optString(KEY_TYPE, null), json.optInt(KEY_CONFIG_ID, 0), readUploadUrls(json),
                specs, tests, names, pending != null ? pending : new JSONArray());
    }

    @Override
    public JSONObject toJson()
    {
        JSONObject json = super.toJson();
        JSONArray array = new JSONArray();
        for (ExperimentSpec spec : specs) {
            array.put(spec.toJson());
        }
        JsonUtils.put(json, KEY_EXPERIMENTS, array);
        array = new JSONArray();
        for (EnrolledExperiment test : tests) {
            array.put(test.toJson());
        }
        JsonUtils.put(json, KEY_TESTS, array);
        JsonUtils.put(json, KEY_EVENT_TYPES, new JSONArray(eventTypeNames));
        // The pending events array is the one passed to the constructor, stored as it was given.
        JsonUtils.put(json, KEY_PENDING_EVENTS, pendingEvents);
        return json;
    }

    // As the root of the config tree the group is known by its config id.
    public Long getId()
    {
        return Long.valueOf(getConfigId());
    }

    public boolean accept(Visitor visitor)
    {
        return visitor.visit(this);
    }

    // The children: the experiment specs (whose rules are their children), then the test variants.
    public List<Node> asNodes()
    {
        // Specs come first, so a walk visits every spec and its subtree before any test.
        List<Node> nodes = new ArrayList<Node>(specs);
        nodes.addAll(tests);
        return nodes;
    }

    // Visits every node of the config, whatever the visitor returns.
    private void walk(Visitor visitor)
    {
        walk(this, visitor);
    }

    private static void walk(Node node, Visitor visitor)
    {
        // Pre-order: each node is visited before its children, and the children are walked in
        // asNodes order.
        node.accept(visitor);
        for (Node child : node.asNodes()) {
            walk(child, visitor);
        }
    }

    public List<ExperimentSpec> getExperimentSpecs()
    {
        return specs;
    }

    public List<EnrolledExperiment> getTests()
    {
        List<EnrolledExperiment> list = new ArrayList<EnrolledExperiment>();
        // The collector fills list during the walk, so each call returns a new list the caller may
        // change.
        walk(new VariantCollector(this, list));
        return list;
    }

    // The variants (with their experiments) that this config still runs.
    public List<EnrolledExperiment> getEnrolledExperiments()
    {
        List<Object> nodes = new ArrayList<Object>();
        // The visitor collects nodes of mixed types; only the EnrolledExperiment ones are kept, in
        // walk order.
        walk(new CollectingVisitor(this, nodes));
        List<EnrolledExperiment> list = new ArrayList<EnrolledExperiment>();
        for (Object node : nodes) {
            if (node instanceof EnrolledExperiment) {
                list.add((EnrolledExperiment) node);
            }
        }
        return list;
    }

    public EnrolledExperiment getTest(Long testId)
    {
        if (testId == null) {
            return null;
        }
        for (EnrolledExperiment test : getTests()) {
            // Returns the first test in walk order whose id matches; the id is unboxed, so the
            // comparison is by value and not by Long identity.
            if (test.getTestId() == testId.longValue()) {
                return test;
            }
        }
        return null;
    }

    // Finds the test variant with the given variant id.
    public EnrolledExperiment findEnrolled(long variantId)
    {
        AtomicReference<EnrolledExperiment> found = new AtomicReference<EnrolledExperiment>();
        // found stays empty when no variant matches, and the method then returns null.
        walk(new VariantSearchMatcher(this, variantId, found));
        return found.get();
    }

    @Override
    public List<VisualChange> getVisualChanges()
    {
        List<VisualChange> styles = new ArrayList<VisualChange>();
        walk(new StyleCollector(this, styles));
        return styles;
    }

    public List<EventType> getEventTypes()
    {
        List<EventType> types = new ArrayList<EventType>();
        for (EventType type : EventType.values()) {
            // A type is included when either its name or its key is listed. The result follows
            // EventType.values() order, not the config's order, and holds each type at most once.
            if (eventTypeNames.contains(type.getName()) || eventTypeNames.contains(type.getKey())) {
                types.add(type);
            }
        }
        return types;
    }

    public List<PendingEvent> getPendingEvents()
    {
        List<PendingEvent> events = new ArrayList<PendingEvent>();
        for (int i = 0; i < pendingEvents.length(); i++) {
            JSONObject item = pendingEvents.optJSONObject(i);
            // Entries that are not JSON objects are skipped.
            if (item != null) {
                events.add(new PendingEvent(item));
            }
        }
        return events;
    }
}
