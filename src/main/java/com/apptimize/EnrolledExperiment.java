/*
 * Holds one test variant: its ids, names, cycle, expiration and label, an unmodifiable map of
 * named values, and the raw JSON array of targeting conditions. fromJson fills these from a config
 * object and uses defaults for missing keys, and toJson writes them back under the same keys.
 * getConditions parses the stored conditions into TargetingCondition objects only when it is
 * called, using the given SdkComponents. As a Node it has no children and is identified by its
 * variant id.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

// One variant of a test in the config: the test and variant a user can be enrolled in.
public class EnrolledExperiment implements Node
{
    private static final String KEY_TEST_ID = "testId";
    private static final String KEY_TEST_NAME = "testName";
    private static final String KEY_RAW_TEST_ID = "rawTestId";
    private static final String KEY_VARIANT_ID = "variantId";
    private static final String KEY_VARIANT_NAME = "variantName";
    private static final String KEY_CYCLE = "cycle";
    private static final String KEY_EXPIRATION = "expiration";
    private static final String KEY_LABEL = "label";
    private static final String KEY_VALUES = "values";
    private static final String KEY_CONDITIONS = "conditions";

    private final long testId;
    private final String testName;
    /**
     * Boxed, so the constructor accepts null; fromJson always passes a value, falling back to
     * testId.
     */
    private final Long rawTestId;
    private final long variantId;
    private final String variantName;
    private final int cycle;
    /**
     * null when the config object has no expiration key.
     */
    private final Long expiration;
    private final String label;
    // The variant's values, keyed as the enrolled state looks them up
    private Map<String, ExperimentValue> values = Collections.emptyMap();
    // Who may be enrolled: each condition, as TargetingCondition.fromJson reads it, must hold
    private JSONArray conditions = new JSONArray();

    public EnrolledExperiment(long testId, String testName, Long rawTestId, long variantId, String variantName,
                              int cycle, Long expiration, String label)
    {
        this.testId = testId;
        this.testName = testName;
        this.rawTestId = rawTestId;
        this.variantId = variantId;
        this.variantName = variantName;
        this.cycle = cycle;
        this.expiration = expiration;
        this.label = label;
    }

    public static EnrolledExperiment fromJson(JSONObject json)
    {
        // Missing ids and a missing cycle default to -1, names default to the empty string and the
        // label to null. rawTestId falls back to testId, so {"testId": 7} yields rawTestId 7.
        long testId = json.optLong(KEY_TEST_ID, -1L);
        EnrolledExperiment variant = new EnrolledExperiment(testId, json.optString(KEY_TEST_NAME, ""),
                json.has(KEY_RAW_TEST_ID) ? json.optLong(KEY_RAW_TEST_ID) : testId,
                json.optLong(KEY_VARIANT_ID, -1L), json.optString(KEY_VARIANT_NAME, ""),
                json.optInt(KEY_CYCLE, -1),
                json.has(KEY_EXPIRATION) ? Long.valueOf(json.optLong(KEY_EXPIRATION)) : null,
                json.optString(KEY_LABEL, null));
        // Each entry of the values object is parsed with ExperimentValue.fromJson, and an entry
        // that is not an object is passed as null by optJSONObject. Without a values object the
        // empty map stays.
        JSONObject values = json.optJSONObject(KEY_VALUES);
        if (values != null) {
            Map<String, ExperimentValue> map = new HashMap<String, ExperimentValue>();
            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, ExperimentValue.fromJson(values.optJSONObject(key)));
            }
            // Wrapped so that callers of getValues cannot change the map.
            variant.values = Collections.unmodifiableMap(map);
        }
        // The array is kept unparsed; without it the empty array stays, and getConditions then
        // returns an empty list.
        if (json.optJSONArray(KEY_CONDITIONS) != null) {
            variant.conditions = json.optJSONArray(KEY_CONDITIONS);
        }
        return variant;
    }

    /**
     * Builds a new list on each call by parsing every stored condition; an element that is not an
     * object reaches TargetingCondition.fromJson as null.
     */
    List<TargetingCondition> getConditions(SdkComponents configProvider)
    {
        List<TargetingCondition> list = new ArrayList<TargetingCondition>();
        for (int i = 0; i < conditions.length(); i++) {
            list.add(TargetingCondition.fromJson(conditions.optJSONObject(i), configProvider));
        }
        return list;
    }

    public Map<String, ExperimentValue> getValues()
    {
        return values;
    }

    /**
     * Writes the same keys that fromJson reads, so a round trip keeps the fields. Values are
     * serialized again through ExperimentValue.toJson, and the held conditions array is passed as
     * is.
     */
    public JSONObject toJson()
    {
        JSONObject json = new JSONObject();
        JsonUtils.put(json, KEY_TEST_ID, testId);
        JsonUtils.put(json, KEY_TEST_NAME, testName);
        JsonUtils.put(json, KEY_RAW_TEST_ID, rawTestId);
        JsonUtils.put(json, KEY_VARIANT_ID, variantId);
        JsonUtils.put(json, KEY_VARIANT_NAME, variantName);
        JsonUtils.put(json, KEY_CYCLE, cycle);
        JsonUtils.put(json, KEY_EXPIRATION, expiration);
        JsonUtils.put(json, KEY_LABEL, label);
        JSONObject valuesJson = new JSONObject();
        for (Map.Entry<String, ExperimentValue> entry : values.entrySet()) {
            JsonUtils.put(valuesJson, entry.getKey(), entry.getValue().toJson());
        }
        JsonUtils.put(json, KEY_VALUES, valuesJson);
        JsonUtils.put(json, KEY_CONDITIONS, conditions);
        return json;
    }

    public long getTestId()
    {
        return testId;
    }

    /**
     * getExperimentId and getExperimentName return the test's id and name, and getName returns the
     * variant name.
     */
    public long getExperimentId()
    {
        return getTestId();
    }

    public String getTestName()
    {
        return testName;
    }

    public String getExperimentName()
    {
        return getTestName();
    }

    public Long getRawTestId()
    {
        return rawTestId;
    }

    public long getVariantId()
    {
        return variantId;
    }

    public String getVariantName()
    {
        return variantName;
    }

    public String getName()
    {
        return variantName;
    }

    public int getCycle()
    {
        return cycle;
    }

    public Long getExpiration()
    {
        return expiration;
    }

    public String getLabel()
    {
        return label;
    }

    // As a node of the config tree a variant is known by its variant id.
    public Long getId()
    {
        return variantId;
    }

    /**
     * The visitor's overload for EnrolledExperiment decides the result.
     */
    public boolean accept(Visitor visitor)
    {
        return visitor.visit(this);
    }

    /**
     * A variant is a leaf of the config tree, with no child nodes.
     */
    public List<Node> asNodes()
    {
        return Collections.emptyList();
    }
}
