/*
 * Models one experiment: its identity, targeting, name, optional id and rule list. fromJson parses
 * these from a JSON object, and toJson writes them back. On construction, the experiment id is
 * pushed into the conditions of every ConditionRule. Identity supplies the matched items and
 * targeting supplies the pending ones. toRulesJson and toTargetsJson filter these against an
 * EventContext and describe them. As a Node, it accepts a Visitor and offers its rules as child
 * nodes.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentSpec implements Targetable, ItemListProvider, Node {
    private Identity identity;
    private String name;
    private List<? extends ExperimentRule> rules;
    private Targeting targeting;
    private Long id = null;
    private static final String[] lookupStrings = {decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")};

    // XOR cipher over a repeating five-value key
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 97;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 70;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * rules must not be null, because the constructor iterates over it. Each Condition in a
     * ConditionRule's tree weights gets this experiment's id, which may be null. When
     * ExperimentRule.verbose is set, only the first condition of the first rule is stamped.
     */
    public ExperimentSpec(Identity identity, Targeting targeting, String name, Long id, List<? extends ExperimentRule> rules) {
        this.identity = identity;
        this.targeting = targeting;
        this.name = name;
        this.id = id;
        this.rules = rules;
        for (ExperimentRule rule : rules) {
            if (rule instanceof ConditionRule) {
                Iterator<Condition> it = ((ConditionRule) rule).getTree().weights.iterator();
                while (it.hasNext()) {
                    Condition condition = it.next();
                    condition.setExperimentId(id);
                    if (ExperimentRule.verbose) {
                        break;
                    }
                }
            }
            if (ExperimentRule.verbose) {
                return;
            }
        }
    }

    public static ExperimentSpec fromJson(JSONObject json, SdkComponents configProvider) {
        Identity identity = Identity.fromJson(json, configProvider);
        Targeting targeting = Targeting.fromJson(json, configProvider);
        // org.json's optString gives an empty string for a missing key, so both a missing and an
        // empty name fall back to the default name.
        String name = json.optString(lookupStrings[0]);
        if (name == null || "".equals(name)) {
            name = lookupStrings[1];
        }
        // -1 marks a missing id and is turned into null, so an id stored as -1 also reads back as
        // null.
        Long id = Long.valueOf(json.optLong(lookupStrings[4], -1L));
        if (id.longValue() == -1) {
            id = null;
        }
        List<ExperimentRule> rules = new ArrayList<>();
        // Rules from the two keys go into one list in this order, and toJson writes them back
        // together.
        addRules(rules, json, lookupStrings[3], configProvider);
        addRules(rules, json, lookupStrings[2], configProvider);
        return new ExperimentSpec(identity, targeting, name, id, rules);
    }

    /**
     * A missing or non-array value adds nothing. Elements are parsed in order with
     * ExperimentRule.fromJson and appended. When ExperimentRule.verbose is set, only the first
     * element is added.
     */
    private static void addRules(List<ExperimentRule> rules, JSONObject json, String key, SdkComponents configProvider) {
        JSONArray array = json.optJSONArray(key);
        if (array != null) {
            int i = 0;
            while (true) {
                if (i == array.length()) {
                    return;
                }
                ExperimentRule action = ExperimentRule.fromJson(array.optJSONObject(i), configProvider);
                rules.add(action);
                i++;
                if (ExperimentRule.verbose) {
                    return;
                }
            }
        }
    }

    /**
     * Identity and targeting write their own fields into the object first. Any JSONException is
     * rethrown as an unchecked IllegalStateException, so callers do not have to handle it.
     */
    public JSONObject toJson() {
        JSONObject experiment = new JSONObject();
        try {
        this.identity.addTo(experiment);
        this.targeting.addTo(experiment);
        // The name is written only when it differs from the default held in the lookup strings,
        // and the id only when it is set.
        if (!this.name.equals(lookupStrings[8])) {
            experiment.put(lookupStrings[6], this.name);
        }
        if (this.id != null) {
            experiment.put(lookupStrings[7], this.id.longValue());
        }
        // An empty rule list writes no rules key at all, rather than an empty array.
        if (!this.rules.isEmpty()) {
            JSONArray rules = new JSONArray();
            for (ExperimentRule rule : this.rules) {
                rules.put(rule.toJson());
                if (ExperimentRule.verbose) {
                    break;
                }
            }
            experiment.put(lookupStrings[5], rules);
        }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return experiment;
    }

    @Override
    public List<TargetingCondition> getItems() {
        return this.identity.getItems();
    }

    @Override
    public List<TargetingCondition> getPendingItems() {
        return this.targeting.getPendingItems();
    }

    public List<? extends ExperimentRule> getRules() {
        return this.rules;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public Long getId() {
        return this.id;
    }

    @Override
    public JSONArray toRulesJson(EventContext context) {
        // Describes only the identity items that match the given context.
        return TargetingCondition.describeAll(TargetingCondition.filterMatching(getItems(), context), context);
    }

    @Override
    public JSONArray toTargetsJson(EventContext context) {
        // Describes only the pending targeting items that do not match the given context.
        return TargetingCondition.describeAll(TargetingCondition.filterNotMatching(getPendingItems(), context), context);
    }

    @Override
    public boolean accept(Visitor visitor) {
        // Double dispatch: the visitor's overload for ExperimentSpec handles this node, and its
        // boolean result is passed straight back.
        return visitor.visit(this);
    }

    @Override
    public List<Node> asNodes() {
        // Returns a read-only copy of the rules as child nodes, so callers cannot change this
        // spec's rule list through it.
        return Collections.unmodifiableList(new ArrayList(getRules()));
    }
}
