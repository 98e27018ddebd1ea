/*
 * A keyed value with an optional id, parsed from one rule of an experiment spec. fromJson sends
 * JSON that has conditions to ConditionRule. Other JSON has its value part parsed by
 * ExperimentValue.fromJson, then copied into a plain rule. As a Node, a rule accepts a visitor and
 * has no child nodes.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

// A rule of an experiment spec: the value it gives to a key once the experiment has a winner.
public class ExperimentRule extends ExperimentValue implements Node
{
    public static boolean debugMode;
    public static boolean verbose;

    static final String KEY_KEY = "key";
    static final String KEY_ID = "id";

    private final String key;
    private final Long id;

    public ExperimentRule(String key, Long id, String type, Object value, boolean isDefault)
    {
        super(type, value, isDefault);
        this.key = key;
        this.id = id;
    }

    public static ExperimentRule fromJson(JSONObject json, SdkComponents configProvider)
    {
        if (json.has(ConditionRule.KEY_CONDITIONS)) {
            return ConditionRule.fromJson(json, configProvider);
        }
        ExperimentValue value = ExperimentValue.fromJson(json);
        // Only the type, value and default flag are copied, so the subtype that
        // ExperimentValue.fromJson picked, and any variable code it carries, are not kept.
        return new ExperimentRule(json.optString(KEY_KEY, null), optId(json), value.getType(), value.getValue(), value.isDefault());
    }

    static Long optId(JSONObject json)
    {
        // The id is set only when the key is present, so an id of 0 and a missing id stay
        // distinct.
        return json.has(KEY_ID) ? Long.valueOf(json.optLong(KEY_ID)) : null;
    }

    @Override
    public JSONObject toJson()
    {
        // Adds the key and id to the value's fields; put leaves out a null key or id.
        JSONObject json = super.toJson();
        JsonUtils.put(json, KEY_KEY, key);
        JsonUtils.put(json, KEY_ID, id);
        return json;
    }

    public static String quote(String text)
    {
        return JSONObject.quote(text);
    }

    public String getKey()
    {
        return key;
    }

    // Adds the visual changes this rule makes; a value rule makes none.
    public void appendStyles(List styles)
    {
    }

    public Long getId()
    {
        return id;
    }

    /**
     * Returns whatever the visitor returns for this rule.
     */
    public boolean accept(Visitor visitor)
    {
        return visitor.visit(this);
    }

    /**
     * A leaf node with no children.
     */
    public List<Node> asNodes()
    {
        return Collections.emptyList();
    }
}
