/*
 * Reads and writes a style rule whose tree holds a view path and the conditions for it. fromJson
 * builds the path and condition list, and toJson writes them back under the same keys after the
 * base rule's fields. appendStyles turns the tree into a VisualChange.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// A rule that makes visual changes: the view path it applies to and its conditions.
public class ConditionRule extends ExperimentRule
{
    static final String KEY_CONDITIONS = "conditions";
    static final String KEY_PATH = "path";
    static final String STYLE = "style";

    public static class Tree
    {
        public final List<AttributeMap> path;
        public final List<Condition> weights;

        Tree(List<AttributeMap> path, List<Condition> weights)
        {
            this.path = path;
            this.weights = weights;
        }
    }

    private final Tree tree;

    public ConditionRule(String key, Long id, Tree tree)
    {
        // Every instance is created with the style type.
        super(key, id, STYLE, null, false);
        this.tree = tree;
    }

    public static ConditionRule fromJson(JSONObject json, SdkComponents configProvider)
    {
        JSONArray pathJson = json.optJSONArray(KEY_PATH);
        // An absent path leaves an empty list rather than null, so later code can iterate it.
        List<AttributeMap> path = new ArrayList<AttributeMap>();
        try {
            if (pathJson != null) {
                path = AttributeMap.listFromJson(pathJson);
            }
        } catch (JSONException e) {
            // A malformed path is rethrown unchecked, since fromJson declares no checked
            // exceptions.
            throw JsonUtils.rethrow(e);
        }
        List<Condition> conditions = new ArrayList<Condition>();
        JSONArray array = json.optJSONArray(KEY_CONDITIONS);
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Entries that are not objects are skipped; each object is wrapped in a JsonEvent.
            if (item != null) {
                conditions.add(new JsonEvent(item));
            }
        }
        return new ConditionRule(json.optString(KEY_KEY, null), optId(json), new Tree(path, conditions));
    }

    @Override
    public JSONObject toJson()
    {
        JSONObject json = super.toJson();
        JsonUtils.put(json, KEY_PATH, AttributeMap.listToJson(tree.path));
        JSONArray conditions = new JSONArray();
        for (Condition condition : tree.weights) {
            JSONObject item = new JSONObject();
            try {
                // Each condition writes its own fields into a fresh object, and failures become
                // unchecked just as in fromJson.
                condition.writeJson(item);
            } catch (JSONException e) {
                throw JsonUtils.rethrow(e);
            }
            conditions.put(item);
        }
        JsonUtils.put(json, KEY_CONDITIONS, conditions);
        return json;
    }

    public Tree getTree()
    {
        return tree;
    }

    @Override
    public void appendStyles(List styles)
    {
        styles.add(new VisualChange(tree.path, tree.weights));
    }
}
