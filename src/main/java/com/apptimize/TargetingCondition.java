/*
 * Parses one targeting rule from JSON, evaluates it against an Environment and writes it back out.
 * Each condition pairs an operand, which fetches the actual value from the environment, with an
 * operator and an expected value. The operator alone fixes the value type through operatorTypes,
 * and that type decides how fromJson reads the value and which evaluate branch runs. Evaluation is
 * three-valued: true, false, or null for unknown, and compound conditions nest children and pass
 * unknown results upward. Attribute operands can also be turned into URLs through getKeys.
 */
package com.apptimize;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TargetingCondition {
    /**
     * Text table filled once by the static block and read by index for JSON keys, log messages and
     * charset names; every strings[n] use depends on an entry's position.
     */
    static final String[] strings;
    static final String tag;
    /**
     * Maps each operator to its value type; an operator with no entry, such as UNRECOGNIZED, gets
     * INVALID from valueTypeOf.
     */
    private static final Map<Operator, ValueType> operatorTypes;
    // Matches the numeric parts of a version string.
    private static final Pattern versionPattern;

    private SdkComponents context;
    /**
     * Set once from valueTypeOf(operator); the casts on value in toJson and in the evaluate
     * helpers rely on it matching the shape stored in value.
     */
    private ValueType valueType;
    /**
     * Source of the actual value; null when the JSON named no operand, which makes evaluation of
     * value-typed conditions log and return null.
     */
    private Operand operand;
    private Operator operator;
    /**
     * Expected value, shaped by valueType: COMPOUND holds a read-only list of child conditions,
     * null for children that failed to parse. LIST holds a read-only list of String, Number or
     * null, and SET a read-only set of String or null. OBJECT holds a read-only map, and SCALAR
     * and STORE a String or Number. It is null when the JSON gave none.
     */
    private Object value;

    static {
        // Keep all 90 entries in place: indices up to 89 are used across the class, and each entry
        // is decoded and interned here before any method can run.
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        strings = decoded;
        // Log tag for every message in this class.
        tag = TargetingCondition.class.getSimpleName();
        operatorTypes = new HashMap<>();
        operatorTypes.put(Operator.EQUALS, ValueType.SCALAR);
        operatorTypes.put(Operator.NOT_EQUALS, ValueType.SCALAR);
        operatorTypes.put(Operator.MATCHES, ValueType.SCALAR);
        operatorTypes.put(Operator.NOT_MATCHES, ValueType.SCALAR);
        operatorTypes.put(Operator.GREATER_THAN, ValueType.SCALAR);
        operatorTypes.put(Operator.GREATER_THAN_OR_EQUAL, ValueType.SCALAR);
        operatorTypes.put(Operator.LESS_THAN, ValueType.SCALAR);
        operatorTypes.put(Operator.LESS_THAN_OR_EQUAL, ValueType.SCALAR);
        operatorTypes.put(Operator.IS_TRUE, ValueType.SCALAR);
        operatorTypes.put(Operator.ANY_OBJECT_MATCHES, ValueType.OBJECT);
        operatorTypes.put(Operator.IN, ValueType.LIST);
        operatorTypes.put(Operator.NOT_IN, ValueType.LIST);
        operatorTypes.put(Operator.INTERSECTS, ValueType.SET);
        operatorTypes.put(Operator.AND, ValueType.COMPOUND);
        operatorTypes.put(Operator.OR, ValueType.COMPOUND);
        operatorTypes.put(Operator.NOT, ValueType.COMPOUND);
        // IS_NULL and IS_NOT_NULL count as compound: they take a one-element child list and test
        // whether that child's result is unknown.
        operatorTypes.put(Operator.IS_NULL, ValueType.COMPOUND);
        operatorTypes.put(Operator.IS_NOT_NULL, ValueType.COMPOUND);
        // STORE operators read value as a key name, or for the operator pair as an operator name,
        // and check it against the attribute store instead of an operand.
        operatorTypes.put(Operator.VALUE_MISSING, ValueType.STORE);
        operatorTypes.put(Operator.VALUE_PRESENT, ValueType.STORE);
        operatorTypes.put(Operator.KEY_PRESENT, ValueType.STORE);
        operatorTypes.put(Operator.KEY_MISSING, ValueType.STORE);
        operatorTypes.put(Operator.VALID_OPERATOR, ValueType.STORE);
        operatorTypes.put(Operator.INVALID_OPERATOR, ValueType.STORE);
        // Compiled once and shared by every compareVersions call.
        versionPattern = Pattern.compile(decode(""));
    }
    
    /**
     * Private, so fromJson is the only way to build one and valueType always comes from the
     * operator.
     */
    private TargetingCondition(ValueType valueType, Operand operand, Operator operator, Object value, SdkComponents context) {
        this.valueType = valueType;
        this.operand = operand;
        this.operator = operator;
        this.value = value;
        this.context = context;
    }
    
    public static TargetingCondition fromJson(JSONObject json, SdkComponents context) {
        try {
        // Each of the five operand names is optional; a present one builds its operand, an absent
        // one leaves null.
        String key = json.optString(strings[50], null);
        String error = null;
        KeyOperand keyOperand = key != null ? new KeyOperand(key) : null;
        String userAttribute = json.optString(strings[59], null);
        UserAttributeOperand userAttributeOperand = userAttribute != null ? new UserAttributeOperand(userAttribute) : null;
        String deviceAttribute = json.optString(strings[51], null);
        DeviceAttributeOperand deviceAttributeOperand = deviceAttribute != null ? new DeviceAttributeOperand(deviceAttribute) : null;
        String script = json.optString(strings[52], null);
        ScriptOperand scriptOperand = script != null ? new ScriptOperand(script, context) : null;
        String attribute = json.optString(strings[55], null);
        AttributeOperand attributeOperand = attribute != null ? new AttributeOperand(attribute) : null;
        // Later assignments win, so the priority is attribute, script, device attribute, user
        // attribute, then key; a JSON object naming both a key and a device attribute gets a
        // DeviceAttributeOperand.
        Operand operand = keyOperand;
        if (userAttributeOperand != null) {
            operand = userAttributeOperand;
        }
        if (deviceAttributeOperand != null) {
            operand = deviceAttributeOperand;
        }
        if (scriptOperand != null) {
            operand = scriptOperand;
        }
        if (attributeOperand != null) {
            operand = attributeOperand;
        }
        // An unrecognised operator name is logged by parseOperator and has no entry in
        // operatorTypes, so the condition is built with INVALID type and evaluate returns null for
        // it.
        Operator parseOperator = parseOperator(json.optString(strings[60]));
        ValueType valueTypeOf = valueTypeOf(parseOperator);
        Object value;
        // Children are parsed recursively; one that throws is stored as a null entry so the parent
        // still parses, and evaluateCompound treats that entry as unknown.
        if (valueTypeOf == ValueType.COMPOUND) {
            JSONArray optJSONArray = json.optJSONArray(strings[61]);
            // A missing child array leaves value null, so evaluateCompound returns null and toJson
            // writes no children.
            if (optJSONArray != null) {
                List<TargetingCondition> conditions = new ArrayList<>();
                int i = 0;
                while (i != optJSONArray.length()) {
                    try {
                        conditions.add(fromJson(optJSONArray.getJSONObject(i), context));
                    } catch (Exception unused) {
                        conditions.add(null);
                    }
                    i++;
                }
                value = Collections.unmodifiableList(conditions);
            } else {
                value = null;
            }
        } else if (valueTypeOf == ValueType.LIST) {
            // Only String and Number items survive; JSON null, booleans, objects and arrays become
            // null entries, which evaluateAny counts as unknown, so [1, true, "a"] is kept as [1,
            // null, "a"].
            JSONArray listArray = json.optJSONArray(strings[54]);
            if (listArray != null) {
                List values = new ArrayList();
                for (int i = 0; i != listArray.length(); i++ ) {
                    if (listArray.isNull(i)) {
                        values.add(null);
                    } else {
                        Object item = listArray.get(i);
                        if ((item instanceof String) || (item instanceof Number)) {
                            values.add(listArray.get(i));
                        } else {
                            values.add(null);
                        }
                    }
                }
                value = Collections.unmodifiableList(values);
            } else {
                value = null;
            }
        } else if (valueTypeOf == ValueType.SET && parseOperator == Operator.INTERSECTS) {
            JSONArray setArray = json.optJSONArray(strings[49]);
            if (setArray != null) {
                Set hashSet = new HashSet();
                for (int i = 0; i != setArray.length(); i++ ) {
                    if (setArray.isNull(i)) {
                        hashSet.add(null);
                    } else {
                        Object item = setArray.get(i);
                        if (item instanceof String) {
                            hashSet.add((String) setArray.get(i));
                        } else if ((item instanceof Integer) || (item instanceof Number)) {
                            hashSet.add(setArray.get(i).toString());
                        } else {
                            hashSet.add(null);
                        }
                    }
                }
                value = Collections.unmodifiableSet(hashSet);
            } else {
                value = null;
            }
        } else if (valueTypeOf == ValueType.OBJECT && parseOperator == Operator.ANY_OBJECT_MATCHES) {
            JSONObject optJSONObject = json.optJSONObject(strings[48]);
            value = optJSONObject != null ? Collections.unmodifiableMap(ObjectMapper.filterByKeyType(JsonUtils.toMap(optJSONObject), String.class)) : null;
        } else if (valueTypeOf == ValueType.SCALAR || valueTypeOf == ValueType.STORE) {
            if (!json.isNull(strings[62])) {
                value = json.get(strings[57]);
                if (!(value instanceof String) && !(value instanceof Number)) {
                    value = null;
                }
            } else {
                value = null;
            }
        } else {
            Logger.info(tag, strings[53]);
            value = json.opt(strings[58]);
        }
        // Naming more than one of key, user attribute and script is rejected. The JSONException
        // leaves through rethrow with no throws clause, and a parent compound condition catches it
        // in its child loop and stores null.
        if (ObjectMapper.countNonNull(key, userAttribute, script, null) > 1) {
            error = strings[56];
        }
        if (error == null) {
            return new TargetingCondition(valueTypeOf, operand, parseOperator, value, context);
        }
        throw new JSONException(error);
        } catch (JSONException e) { throw rethrow(e); }
    }
    
    /**
     * Returns the JSON representation of this condition, which may be a compound condition containing other conditions.
     */
    public JSONObject toJson() {
        try {
        JSONObject json = new JSONObject();
        // The operand writes its own fields; with no operand only the operator and value appear.
        if (this.operand != null) {
            this.operand.writeTo(json);
        }
        json.put(strings[35], operatorName(this.operator));
        // A null value yields just operand and operator, which fromJson reads back as a null value
        // again.
        if (this.value == null) {
            return json;
        }
        if (this.valueType == ValueType.COMPOUND) {
            List<TargetingCondition> list = (List) this.value;
            JSONArray jSONArray = new JSONArray();
            for (TargetingCondition condition : list) {
                // Null children are written as JSON null so positions survive; fromJson turns that
                // back into a null entry because getJSONObject fails on it.
                if (condition == null) {
                    jSONArray.put(JSONObject.NULL);
                } else {
                    jSONArray.put(condition.toJson());
                }
            }
            json.put(strings[33], jSONArray);
        } else {
            // LIST and SET values are copied item by item; a set's output order follows HashSet
            // iteration, not the source order.
            if (this.valueType == ValueType.LIST) {
                List values = (List) this.value;
                JSONArray array = new JSONArray();
                Iterator it = values.iterator();
                while (it.hasNext()) {
                    array.put(it.next());
                }
                json.put(strings[32], array);
                return json;
            }
            if (this.valueType == ValueType.SET) {
                Set set = (Set) this.value;
                JSONArray array = new JSONArray();
                Iterator it = set.iterator();
                while (it.hasNext()) {
                    array.put(it.next());
                }
                json.put(strings[37], array);
                return json;
            }
            // SCALAR, STORE and INVALID values are written as they are; OBJECT, whose only
            // operator is ANY_OBJECT_MATCHES, becomes a nested JSONObject.
            if (this.valueType != ValueType.OBJECT || this.operator != Operator.ANY_OBJECT_MATCHES) {
                json.put(strings[34], this.value);
            } else {
                Map map = (Map) this.value;
                json.put(strings[36], new JSONObject(map));
            }
        }
        return json;
        } catch (JSONException e) { throw rethrow(e); }
    }
    
    /**
     * Every entry must be non-null, since toJson is called on each directly.
     */
    public static JSONArray toJsonArray(List<TargetingCondition> list) {
        JSONArray jSONArray = new JSONArray();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            jSONArray.put(((TargetingCondition) it.next()).toJson());
        }
        return jSONArray;
    }

    /**
     * For scalar and list conditions, returns the JSON description of this condition including the operand value
     * resolved against the given {@link Environment}. Otherwise returns null.
     */
    public JSONObject describe(Environment environment) {
        // Other value types give null, and describeAll drops those entries.
        if (this.valueType != ValueType.SCALAR && this.valueType != ValueType.LIST) {
            return null;
        }
        JSONObject json = toJson();
        // The resolved actual value is added under one more key; resolveValue tells the operand
        // about a missing value first.
        JsonUtils.put(json, strings[10], resolveValue(environment));
        return json;
    }
    
    /**
     * Returns the subset of conditions that match the given environment.
     * <p>
     * See {@link #evaluate(Environment)} for details.
     */
    public static Set<TargetingCondition> filterMatching(List<TargetingCondition> list, Environment environment) {
        // Only a true result counts; false and unknown are both left out.
        HashSet hashSet = new HashSet();
        for (TargetingCondition condition : list) {
            Boolean evaluate = condition.evaluate(environment);
            if (evaluate != null && evaluate.booleanValue()) {
                hashSet.add(condition);
            }
        }
        return hashSet;
    }
    
    /**
     * Returns the subset of conditions that do NOT match the given environment.
     * <p>
     * See {@link #evaluate(Environment)} for details.
     */
    public static Set<TargetingCondition> filterNotMatching(List<TargetingCondition> list, Environment environment) {
        // The complement of filterMatching within the list, so it holds both the false and the
        // unknown conditions.
        Set<TargetingCondition> hashSet = new HashSet<TargetingCondition>(list);
        hashSet.removeAll(filterMatching(list, environment));
        return hashSet;
    }
    
    public static JSONArray describeAll(Collection<TargetingCondition> collection, Environment environment) {
        JSONArray jSONArray = new JSONArray();
        for (TargetingCondition condition : collection) {
            JSONObject describe = condition.describe(environment);
            if (describe != null) {
                jSONArray.put(describe);
            }
        }
        return jSONArray;
    }
    
    /**
     * Evaluates this condition against the given {@link Environment}. It dispatches per value type.
     *
     * @return <code>true</code> if this condition is satisfied, <code>false</code> if it is NOT satisfied,
     *         and <code>null</code> if the target value does not exist, can not be resolved, or is invalid.
     */
    public Boolean evaluate(Environment environment) {
        // INVALID comes from an operator with no value type, and it is always unknown.
        if (this.valueType == ValueType.INVALID) {
            Logger.info(tag, strings[67]);
            return null;
        }
        if (this.valueType == ValueType.SCALAR || this.valueType == ValueType.LIST || this.valueType == ValueType.OBJECT || this.valueType == ValueType.SET) {
            if (this.operand == null) {
                Logger.warningAlways(tag, strings[68]);
                return null;
            }
            // isVersion is asked of the operand before its value is resolved and passed down, so
            // string comparisons switch to version order.
            boolean isVersion = this.operand.isVersion(environment);
            Object resolveValue = resolveValue(environment);
            // A value the operand cannot supply makes the whole condition unknown instead of
            // false.
            if (resolveValue == null) {
                return null;
            }
            if (this.valueType == ValueType.SCALAR) {
                return evaluateScalar(resolveValue, isVersion);
            }
            if (this.valueType == ValueType.LIST) {
                return evaluateAny(resolveValue, isVersion);
            }
            if (this.valueType == ValueType.SET) {
                return evaluateSet(resolveValue);
            }
            // Only OBJECT is left at this point.
            return evaluateObjectList(resolveValue);
        }
        if (this.valueType == ValueType.COMPOUND) {
            return evaluateCompound(environment);
        }
        if (this.valueType == ValueType.STORE) {
            // STORE conditions read the environment's attribute store and ignore the operand.
            return evaluateWithStore(environment.getAttributeStore());
        }
        Logger.error(tag, strings[66] + this.valueType);
        return null;
    }
    
    private Boolean evaluateScalar(Object actual, boolean isVersion) {
        if (this.valueType != ValueType.SCALAR) {
            throw new IllegalStateException();
        }
        if (actual == null) {
            Logger.info(tag, strings[38]);
            return null;
        }
        return compareValues(actual, this.operator, this.value, isVersion);
    }
    
    private static Boolean compareValues(Object actual, Operator operator, Object expected, boolean isVersion) {
        if (actual == null) {
            return null;
        }
        // A number meeting a string is reconciled by parsing the string side as a double. Actual 5
        // with expected "5.0" becomes 5 against 5.0, and EQUALS gives true. Actual "10" with
        // expected 9 becomes 10.0 against 9, and GREATER_THAN gives true.
        if ((actual instanceof Number) && (expected instanceof String)) {
            try {
                expected = Double.valueOf(Double.parseDouble((String) expected));
            } catch (NumberFormatException e) {
                // Leave the value unparsed; the type checks below report the mismatch.
            }
        }
        if ((actual instanceof String) && (expected instanceof Number)) {
            try {
                actual = Double.valueOf(Double.parseDouble((String) actual));
            } catch (NumberFormatException e) {
                // Leave the value unparsed; the type checks below report the mismatch.
            }
        }
        // After coercion a String actual needs a String expected; a string that failed to parse
        // meets a Number, which is logged as a type mismatch with an unknown result.
        if (actual instanceof String) {
            if (expected == null) {
                Logger.warning(tag, strings[70]);
                return null;
            }
            if (expected instanceof String) {
                return compareStrings((String) actual, operator, (String) expected, isVersion);
            }
            Logger.warning(tag, strings[69] + expected + strings[76] + expected.getClass() + strings[75]);
            return null;
        } else if (actual instanceof Number) {
            if (expected == null) {
                Logger.warning(tag, strings[78]);
                return null;
            }
            if (expected instanceof Number) {
                return compareNumbers(((Number) actual).doubleValue(), operator, ((Number) expected).doubleValue());
            }
            Logger.warning(tag, strings[74] + expected + strings[79] + expected.getClass() + strings[72]);
            return null;
        } else if ((actual instanceof Boolean) && expected == null && operator == Operator.IS_TRUE) {
            return (Boolean) actual;
        } else {
            if (actual instanceof Boolean) {
                // A Boolean actual compares only with a String expected equal to one of two fixed
                // table entries (case-sensitive String.equals), mapped to true and false; other
                // strings and non-string expected values give unknown.
                if (expected instanceof String) {
                    String text = (String) expected;
                    if (text.equals(strings[77])) {
                        expected = true;
                    } else if (text.equals(strings[73])) {
                        expected = false;
                    } else {
                        Logger.warning(tag, strings[71] + expected);
                        return null;
                    }
                } else {
                    return null;
                }
                return compareBooleans(((Boolean) actual).booleanValue(), operator, ((Boolean) expected).booleanValue());
            }
            // Any other actual type, such as a list or map, is unknown.
            return null;
        }
    }
    
    /**
     * Only EQUALS is defined for booleans; any other operator is logged and unknown.
     */
    private static Boolean compareBooleans(boolean actual, Operator operator, boolean expected) {
        Logger.verboseAlways(tag, strings[25] + operatorName(operator) + strings[24] + actual + strings[23] + expected);
        if (operator == Operator.EQUALS) {
            return Boolean.valueOf(actual == expected);
        }
        Logger.warning(tag, strings[22] + operator);
        return null;
    }
    
    private static Boolean compareNumbers(double actual, Operator operator, double expected) {
        Logger.verboseAlways(tag, strings[17] + operatorName(operator) + strings[19] + actual + strings[18] + expected);
        // Numbers are compared with an absolute tolerance of 1e-8 on the difference: 0.1 + 0.2
        // against 0.3 differs by about 5.6e-17, so EQUALS is true and GREATER_THAN is false.
        double difference = actual - expected;
        if (operator == Operator.EQUALS) {
            return Boolean.valueOf(Math.abs(difference) < 1.0e-8d);
        }
        if (operator == Operator.NOT_EQUALS) {
            return Boolean.valueOf(Math.abs(difference) > 1.0e-8d);
        }
        if (operator == Operator.GREATER_THAN) {
            return Boolean.valueOf(difference > 1.0e-8d);
        }
        if (operator == Operator.GREATER_THAN_OR_EQUAL) {
            return Boolean.valueOf(difference > -1.0e-8d);
        }
        if (operator == Operator.LESS_THAN) {
            return Boolean.valueOf(difference < -1.0e-8d);
        }
        if (operator == Operator.LESS_THAN_OR_EQUAL) {
            return Boolean.valueOf(difference < 1.0e-8d);
        }
        // Operators with no numeric meaning, such as MATCHES, give unknown.
        return null;
    }
    
    private static Boolean compareStrings(String actual, Operator operator, String expected, boolean isVersion) {
        Logger.verboseAlways(tag, strings[47] + operatorName(operator) + strings[46] + actual + strings[45] + expected);
        // The regex operators apply whether or not the operand is a version.
        if (operator == Operator.MATCHES) {
            return matchesRegex(actual, expected);
        }
        if (operator == Operator.NOT_MATCHES) {
            Boolean matchesRegex = matchesRegex(actual, expected);
            if (matchesRegex == null) {
                return null;
            }
            return Boolean.valueOf(!matchesRegex.booleanValue());
        } else if (!isVersion) {
            // Plain strings support only equality, tested after toLowerCase on both sides, so
            // "Android" EQUALS "android" is true; ordering operators give unknown.
            if (operator == Operator.EQUALS) {
                return Boolean.valueOf(actual.toLowerCase().equals(expected.toLowerCase()));
            }
            if (operator == Operator.NOT_EQUALS) {
                return Boolean.valueOf(!actual.toLowerCase().equals(expected.toLowerCase()));
            }
            return null;
        } else {
            // Version strings compare by numeric parts; a part too large for an int makes
            // Integer.parseInt throw, which is logged here and gives unknown.
            try {
                if (operator == Operator.EQUALS) {
                    return Boolean.valueOf(compareVersions(actual, expected) == 0);
                }
                if (operator == Operator.NOT_EQUALS) {
                    return Boolean.valueOf(compareVersions(actual, expected) != 0);
                }
                if (operator == Operator.GREATER_THAN) {
                    return Boolean.valueOf(compareVersions(actual, expected) > 0);
                }
                if (operator == Operator.GREATER_THAN_OR_EQUAL) {
                    return Boolean.valueOf(compareVersions(actual, expected) >= 0);
                }
                if (operator == Operator.LESS_THAN) {
                    return Boolean.valueOf(compareVersions(actual, expected) < 0);
                }
                if (operator == Operator.LESS_THAN_OR_EQUAL) {
                    return Boolean.valueOf(compareVersions(actual, expected) <= 0);
                }
                return null;
            } catch (NumberFormatException e) {
                Logger.errorThrowable(tag, strings[44], e);
                return null;
            }
        }
    }
    
    private static Boolean matchesRegex(String text, String regex) {
        try {
            // Compiled on each call and case-insensitive. matches() needs the whole text to match,
            // so pattern "ab" on text "xab" is false. A syntax error gives unknown, and
            // NOT_MATCHES passes that on instead of flipping it.
            return Boolean.valueOf(Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(text).matches());
        } catch (PatternSyntaxException unused) {
            Logger.errorAlways(tag, strings[1] + regex);
            return null;
        }
    }
    
    private void collectKeys(Set<String> set, Environment environment) {
        // Compound conditions contribute the keys of all their non-null children, recursively; any
        // other condition contributes its resolved URL when that is non-null and non-empty.
        if (this.value != null && this.valueType == ValueType.COMPOUND) {
            for (TargetingCondition condition : (List<TargetingCondition>) this.value) {
                if (condition != null) {
                    condition.collectKeys(set, environment);
                }
            }
            return;
        }
        String resolveKey = resolveKey(environment);
        if (resolveKey != null && "".compareTo(resolveKey) != 0) {
            set.add(resolveKey);
        }
    }
    
    private String resolveKey(Environment environment) {
        try {
            // Only AttributeOperand conditions have a key; others give null and collectKeys skips
            // them.
            if (!(this.operand instanceof AttributeOperand)) {
                return null;
            }
            String key = ((AttributeOperand) this.operand).key;
            // The operand's key is looked up in the config's URL templates; a null key or a key
            // with no template throws ConditionException, which leaves getKeys unchecked.
            String str = key != null ? (String) environment.getConfig().getUrlTemplates().get(key) : null;
            if (str != null) {
                return buildUrl(str, environment.getPlaceholderValues(), environment.getQueryValue());
            }
            throw new ConditionException(strings[39]);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    
    public static String buildUrl(String template, Map<String, Object> map, int queryValue) {
        try {
            // A template whose placeholders cannot all be filled yields null, so the condition
            // adds no key.
            String substitutePlaceholders = substitutePlaceholders(template, map);
            if (substitutePlaceholders == null) {
                return null;
            }
            // The filled template must parse as a URL, or MalformedURLException leaves unchecked;
            // then a parameter named by strings[0] with queryValue as its value is added.
            return appendParams(new URL(substitutePlaceholders), strings[0], Integer.toString(queryValue)).toString();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    
    static String substitutePlaceholders(String template, Map<String, Object> map) {
        try {
            String url = template;
            // Group 1 of this pattern is the placeholder name looked up in the map.
            Pattern compile = Pattern.compile(strings[12]);
            Matcher matcher = compile.matcher(url);
            while (matcher.find()) {
                Object value = map.get(matcher.group(1));
                // One missing placeholder aborts the whole substitution with null rather than
                // leaving it in the URL.
                if (value == null) {
                    return null;
                }
                // URL encoding percent-escapes $ and \, so replaceFirst cannot read the inserted
                // text as a group reference; strings[11] is the charset name.
                String encode = URLEncoder.encode(value.toString(), strings[11]);
                url = matcher.replaceFirst(encode);
                // Continue searching after the inserted value.
                int start = encode.length() + matcher.start(0);
                matcher = compile.matcher(url);
                matcher.region(start, url.length());
            }
            return url;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    
    static URL appendParams(URL url, String name, String value) {
        try {
            String query = url.getQuery();
            StringBuilder sb = new StringBuilder();
            sb.append(query != null && query.length() != 0 ? "" : "");
            // Name and value are URL-encoded with the charset names at strings[28] and
            // strings[29], joined to the URL's string form, and the result is parsed again as a
            // URL.
            sb.append(URLEncoder.encode(name.toString(), strings[28]));
            sb.append("");
            sb.append(URLEncoder.encode(value.toString(), strings[29]));
            return new URL(url.toString() + sb.toString());
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    
    public Set<String> getKeys(Environment environment) {
        // A set, so the same URL from several children appears once; an attribute operand without
        // a URL template makes this throw.
        Set<String> hashSet = new HashSet<String>();
        collectKeys(hashSet, environment);
        return hashSet;
    }
    
    static int compareVersions(String first, String second) {
        // Compares the numeric parts of both versions pairwise; missing parts count as zero.
        Matcher firstMatcher = versionPattern.matcher(first);
        Matcher secondMatcher = versionPattern.matcher(second);
        boolean hasFirst = true;
        boolean hasSecond = true;
        // Runs until both strings are out of parts, and the first unequal pair decides with -1 or
        // 1. Parts 1, 10 against 1, 9 give 1, while parts 2, 0 against 2 give 0.
        while (hasFirst || hasSecond) {
            int secondPart = 0;
            hasFirst = firstMatcher.find();
            // Integer.parseInt throws NumberFormatException for a part beyond the int range;
            // compareStrings catches it.
            int firstPart = hasFirst ? Integer.parseInt(firstMatcher.group()) : 0;
            hasSecond = secondMatcher.find();
            if (hasSecond) {
                secondPart = Integer.parseInt(secondMatcher.group());
            }
            if (firstPart < secondPart) {
                return -1;
            }
            if (firstPart > secondPart) {
                return 1;
            }
        }
        return 0;
    }
    
    private Boolean evaluateAny(Object actualValue, boolean isVersion) {
        if (this.valueType != ValueType.LIST) {
            throw new IllegalStateException();
        }
        if (this.value == null) {
            return null;
        }
        List anyValues = (List) this.value;
        if (actualValue == null) {
            Logger.info(tag, strings[83]);
            return null;
        }
        Logger.verboseAlways(tag, strings[85] + operatorName(this.operator) + strings[80] + actualValue + strings[86] + anyValues);
        // Starts at false. A null item or an unknown comparison turns the running result unknown,
        // but the scan goes on, so a later match still gives true. Actual "a" against [null, "a"]
        // is true, and against [null, "b"] it is unknown.
        Boolean lastResult = Boolean.FALSE;
        Iterator anyIterator = anyValues.iterator();
        while (anyIterator.hasNext()) {
            Boolean currentResult = null;
            Object item = anyIterator.next();
            if (item == null) {
                lastResult = null;
                Logger.verboseAlways(tag, strings[81] + actualValue + strings[84]);
            } else if (actualValue.equals(item)) {
                lastResult = Boolean.valueOf(true);
                Logger.verboseAlways(tag, strings[82] + actualValue + strings[87] + item);
                break;
            } else {
                currentResult = compareValues(actualValue, Operator.EQUALS, item, isVersion);
                if (currentResult == null) {
                    lastResult = null;
                } else {
                    if (currentResult.booleanValue()) {
                        lastResult = Boolean.valueOf(true);
                        break;
                    }
                }
            }
        }
        if (lastResult == null) {
            return null;
        }
        // NOT_IN negates only a known result; unknown stays unknown.
        if (this.operator == Operator.NOT_IN) {
            return Boolean.valueOf(!lastResult.booleanValue());
        }
        if (this.operator == Operator.IN) {
            return lastResult;
        }
        return null;
    }
    
    private Boolean evaluateSet(Object actual) {
        if (this.valueType != ValueType.SET) {
            throw new IllegalStateException();
        }
        if (this.value == null) {
            return null;
        }
        Set set = (Set) this.value;
        if (actual == null) {
            Logger.info(tag, strings[42]);
            return null;
        }
        Logger.verboseAlways(tag, strings[40] + operatorName(this.operator) + strings[43] + actual + strings[41] + set);
        // The actual value must be a Set, or the cast throws; the result is whether the two sets
        // share any element, so {"a","b"} and {"b","c"} give true through "b". Expected members
        // are strings, so numeric actual members never match.
        Set actualSet = (Set) actual;
        Set hashSet = new HashSet(set);
        hashSet.retainAll(actualSet);
        return new Boolean(!hashSet.isEmpty());
    }
    
    private Boolean evaluateObjectList(Object actual) {
        if (this.valueType != ValueType.OBJECT) {
            throw new IllegalStateException();
        } else if (this.operator != Operator.ANY_OBJECT_MATCHES) {
            Logger.warningAlways(tag, strings[8] + this.operator);
            return null;
        } else if (this.value == null) {
            return null;
        } else {
            Map map = (Map) this.value;
            // The actual value must be a List of maps. Each candidate is wrapped and compared with
            // the expected map through countMatches with default Options. The first non-negative
            // count gives true, and an empty list gives false.
            List<Map> list = (List) actual;
            if (actual == null) {
                Logger.info(tag, strings[7]);
                return null;
            }
            Logger.verboseAlways(tag, strings[5] + operatorName(this.operator) + strings[4] + actual + strings[6] + map);
            AttributeMap attributeMap = new AttributeMap(map);
            for (Map candidate : list) {
                if (attributeMap.countMatches(new AttributeMap(candidate), new Options()) >= 0) {
                    return true;
                }
            }
            return false;
        }
    }
    
    private Boolean evaluateCompound(Environment environment) {
        if (this.valueType != ValueType.COMPOUND) {
            throw new IllegalStateException();
        } else if (this.value == null) {
            return null;
        } else {
            List<TargetingCondition> list = (List) this.value;
            // An empty child list is unknown for every compound operator.
            if (list.size() < 1) {
                Logger.debugAlways(tag, strings[15]);
                return null;
            } else if (this.operator == Operator.AND) {
                // AND starts true and stops at the first false child, which wins. A null entry or
                // unknown child makes the result unknown, but scanning continues, so a later false
                // still wins: [unknown, false] is false, while [true, unknown] is unknown.
                Boolean result = Boolean.valueOf(true);
                for (TargetingCondition condition : list) {
                    if (condition == null) {
                        result = null;
                    } else {
                        Boolean outcome = condition.evaluate(environment);
                        if (outcome == null) {
                            result = null;
                        } else if (!outcome) {
                            result = Boolean.valueOf(false);
                            break;
                        }
                    }
                }
                return result;
            } else if (this.operator == Operator.OR) {
                // OR mirrors AND: a true child wins at once, so [unknown, true] is true, while
                // [false, unknown] is unknown.
                Boolean result = Boolean.valueOf(false);
                for (TargetingCondition condition : list) {
                    if (condition == null) {
                        result = null;
                    } else {
                        Boolean outcome = condition.evaluate(environment);
                        if (outcome == null) {
                            result = null;
                        } else if (outcome.booleanValue()) {
                            result = Boolean.valueOf(true);
                            break;
                        }
                    }
                }
                return result;
            } else if (this.operator == Operator.NOT) {
                // NOT needs exactly one child and negates only a known result.
                if (list.size() != 1) {
                    Logger.error(tag, strings[14]);
                    return null;
                }
                TargetingCondition condition = list.get(0);
                if (condition == null) {
                    return null;
                }
                Boolean outcome = condition.evaluate(environment);
                if (outcome == null) {
                    return null;
                }
                return Boolean.valueOf(!outcome.booleanValue());
            } else if (this.operator != Operator.IS_NULL && this.operator != Operator.IS_NOT_NULL) {
                return null;
            } else {
                // These test whether the single child is unknown, not whether it is false. A child
                // that evaluates to false gives IS_NULL false and IS_NOT_NULL true. A child that
                // failed to parse counts as unknown.
                if (list.size() != 1) {
                    Logger.error(tag, strings[16] + operatorName(this.operator) + strings[13]);
                    return null;
                }
                TargetingCondition condition = list.get(0);
                if (condition == null) {
                    return Boolean.valueOf(this.operator == Operator.IS_NULL);
                }
                Boolean outcome = condition.evaluate(environment);
                if (outcome != null) {
                    return Boolean.valueOf(this.operator != Operator.IS_NULL);
                }
                return Boolean.valueOf(this.operator == Operator.IS_NULL);
            }
        }
    }
    
    private Boolean evaluateWithStore(AttributeProvider attributeProvider) {
        // With a String value, the VALUE operators read the key's value, the KEY operators only
        // its presence, and VALID_OPERATOR and INVALID_OPERATOR check whether the string names a
        // known operator.
        if (this.value != null && this.value instanceof String) {
            if (this.operator == Operator.VALUE_MISSING) {
                // VALUE_MISSING is also true when the key exists but its value is null or reading
                // it throws.
                return Boolean.valueOf(lookupValue((String) this.value, attributeProvider) == null);
            } else if (this.operator == Operator.VALUE_PRESENT) {
                return Boolean.valueOf(lookupValue((String) this.value, attributeProvider) != null);
            } else if (this.operator == Operator.KEY_PRESENT) {
                return Boolean.valueOf(hasKey((String) this.value, attributeProvider));
            } else if (this.operator == Operator.KEY_MISSING) {
                return Boolean.valueOf(!hasKey((String) this.value, attributeProvider));
            } else if (this.operator == Operator.VALID_OPERATOR) {
                return Boolean.valueOf(parseOperator((String) this.value) != Operator.UNRECOGNIZED);
            } else if (this.operator == Operator.INVALID_OPERATOR) {
                return Boolean.valueOf(parseOperator((String) this.value) == Operator.UNRECOGNIZED);
            } else {
                Logger.warning(tag, strings[26] + operatorName(this.operator));
                return null;
            }
        } else if (this.operator == Operator.VALUE_MISSING || this.operator == Operator.KEY_MISSING || this.operator == Operator.INVALID_OPERATOR) {
            return Boolean.TRUE;
        } else {
            if (this.operator == Operator.VALUE_PRESENT || this.operator == Operator.KEY_PRESENT || this.operator == Operator.VALID_OPERATOR) {
                return Boolean.FALSE;
            }
            Logger.warning(tag, strings[27] + operatorName(this.operator));
            return null;
        }
    }
    
    private Object resolveValue(Environment environment) {
        if (this.valueType == ValueType.SCALAR || this.valueType == ValueType.LIST || this.valueType == ValueType.OBJECT || this.valueType == ValueType.SET) {
            // evaluate and describe check the type first, so only the four value types get here;
            // any other type throws IllegalStateException.
            Object resolved = this.operand.getValue(environment);
            if (resolved == null) {
                // The operand is told about the miss before null goes back to the caller.
                this.operand.reportMissing();
            }
            return resolved;
        }
        throw new IllegalStateException(strings[9]);
    }
    
    private static Object lookupValue(String str, AttributeProvider attributeProvider) {
        if (!hasKey(str, attributeProvider)) {
            return null;
        }
        // A provider that throws is logged and treated as having no value, so one bad attribute
        // settles its own condition instead of aborting evaluation.
        try {
            Object value = attributeProvider.getValue(str);
            if (value == null) {
                Logger.debugAlways(tag, strings[64] + str);
            }
            return value;
        } catch (RuntimeException e) {
            Logger.errorThrowable(tag, strings[63] + str, e);
            Logger.debugAlways(tag, strings[65] + str);
            return null;
        }
    }
    
    private static boolean hasKey(String key, AttributeProvider attributeProvider) {
        // Each absent key is logged at debug level.
        boolean present = attributeProvider.containsKey(key);
        if (!present) {
            Logger.debugAlways(tag, strings[3] + key + strings[2]);
        }
        return present;
    }
    
    static Operator parseOperator(String name) {
        // UNRECOGNIZED is logged but still returned; valueTypeOf maps it to INVALID, and
        // evaluateWithStore compares against it for VALID_OPERATOR and INVALID_OPERATOR.
        Operator operator = Operator.fromString(name);
        if (operator == Operator.UNRECOGNIZED) {
            Logger.warningAlways(tag, strings[89] + name + strings[88]);
        }
        return operator;
    }
    
    static String operatorName(Operator operator) {
        if (operator == Operator.UNRECOGNIZED) {
            Logger.warning(tag, strings[31] + operator + strings[30]);
        }
        // Returns toString even for UNRECOGNIZED, so toJson writes that text rather than the name
        // originally read from JSON.
        return operator.toString();
    }
    
    static ValueType valueTypeOf(Operator operator) {
        if (operatorTypes.containsKey(operator)) {
            return operatorTypes.get(operator);
        }
        Logger.warning(tag, strings[20] + operator + strings[21]);
        return ValueType.INVALID;
    }
    
    // Decodes a string literal by XOR-ing each character with a repeating five-value key.
    private static String decode(String encoded) {
        // Each character is changed in place, so output length equals input length; interning lets
        // equal entries share one instance.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 40;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
    
    // Rethrows any throwable, including checked exceptions, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable leaves unchanged;
        // callers write throw rethrow(e) only so the compiler sees that path end.
        throw (T) thrown;
    }
}
