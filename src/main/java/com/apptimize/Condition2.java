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

public class Condition2 {
    static final String[] strings;
    static final String tag;
    private static final Map<Operator, ValueType> operatorTypes;
    // Matches the numeric parts of a version string.
    private static final Pattern versionPattern;

    private ConfigProvider2 context;
    private ValueType valueType;
    private Operand operand;
    private Operator operator;
    private Object value;

    static {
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
        tag = Condition2.class.getSimpleName();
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
        operatorTypes.put(Operator.IS_NULL, ValueType.COMPOUND);
        operatorTypes.put(Operator.IS_NOT_NULL, ValueType.COMPOUND);
        operatorTypes.put(Operator.VALUE_MISSING, ValueType.STORE);
        operatorTypes.put(Operator.VALUE_PRESENT, ValueType.STORE);
        operatorTypes.put(Operator.KEY_PRESENT, ValueType.STORE);
        operatorTypes.put(Operator.KEY_MISSING, ValueType.STORE);
        operatorTypes.put(Operator.VALID_OPERATOR, ValueType.STORE);
        operatorTypes.put(Operator.INVALID_OPERATOR, ValueType.STORE);
        versionPattern = Pattern.compile(decode(""));
    }
    
    private Condition2(ValueType valueType2, Operand operand2, Operator operator2, Object obj, ConfigProvider2 configProvider2) {
        this.valueType = valueType2;
        this.operand = operand2;
        this.operator = operator2;
        this.value = obj;
        this.context = configProvider2;
    }
    
    public static Condition2 fromJson(JSONObject jSONObject, ConfigProvider2 configProvider2) {
        try {
        String optString = jSONObject.optString(strings[50], null);
        String str = null;
        KeyOperand keyOperand = optString != null ? new KeyOperand(optString) : null;
        String optString2 = jSONObject.optString(strings[59], null);
        UserAttributeCondition userAttributeCondition = optString2 != null ? new UserAttributeCondition(optString2) : null;
        String optString3 = jSONObject.optString(strings[51], null);
        DeviceAttributeCondition deviceAttributeCondition = optString3 != null ? new DeviceAttributeCondition(optString3) : null;
        String optString4 = jSONObject.optString(strings[52], null);
        ScriptOperand scriptOperand = optString4 != null ? new ScriptOperand(optString4, configProvider2) : null;
        String optString5 = jSONObject.optString(strings[55], null);
        AttributeOperand attributeOperand = optString5 != null ? new AttributeOperand(optString5) : null;
        Operand keyOperand2 = keyOperand;
        if (userAttributeCondition != null) {
            keyOperand2 = userAttributeCondition;
        }
        if (deviceAttributeCondition != null) {
            keyOperand2 = deviceAttributeCondition;
        }
        if (scriptOperand != null) {
            keyOperand2 = scriptOperand;
        }
        if (attributeOperand != null) {
            keyOperand2 = attributeOperand;
        }
        Operator parseOperator = parseOperator(jSONObject.optString(strings[60]));
        ValueType valueTypeOf = valueTypeOf(parseOperator);
        Object arrayList;
        if (valueTypeOf == ValueType.COMPOUND) {
            JSONArray optJSONArray = jSONObject.optJSONArray(strings[61]);
            if (optJSONArray != null) {
                List<Condition2> conditions = new ArrayList<>();
                int i = 0;
                while (i != optJSONArray.length()) {
                    try {
                        conditions.add(fromJson(optJSONArray.getJSONObject(i), configProvider2));
                    } catch (Exception unused) {
                        conditions.add(null);
                    }
                    i++;
                }
                arrayList = Collections.unmodifiableList(conditions);
            } else {
                arrayList = null;
            }
        } else if (valueTypeOf == ValueType.LIST) {
            JSONArray optJSONArray2 = jSONObject.optJSONArray(strings[54]);
            if (optJSONArray2 != null) {
                List arrayList2 = new ArrayList();
                for (int i2 = 0; i2 != optJSONArray2.length(); i2++ ) {
                    if (optJSONArray2.isNull(i2)) {
                        arrayList2.add(null);
                    } else {
                        Object obj = optJSONArray2.get(i2);
                        if ((obj instanceof String) || (obj instanceof Number)) {
                            arrayList2.add(optJSONArray2.get(i2));
                        } else {
                            arrayList2.add(null);
                        }
                    }
                }
                arrayList = Collections.unmodifiableList(arrayList2);
            } else {
                arrayList = null;
            }
        } else if (valueTypeOf == ValueType.SET && parseOperator == Operator.INTERSECTS) {
            JSONArray optJSONArray3 = jSONObject.optJSONArray(strings[49]);
            if (optJSONArray3 != null) {
                Set hashSet = new HashSet();
                for (int i3 = 0; i3 != optJSONArray3.length(); i3++ ) {
                    if (optJSONArray3.isNull(i3)) {
                        hashSet.add(null);
                    } else {
                        Object obj2 = optJSONArray3.get(i3);
                        if (obj2 instanceof String) {
                            hashSet.add((String) optJSONArray3.get(i3));
                        } else if ((obj2 instanceof Integer) || (obj2 instanceof Number)) {
                            hashSet.add(optJSONArray3.get(i3).toString());
                        } else {
                            hashSet.add(null);
                        }
                    }
                }
                arrayList = Collections.unmodifiableSet(hashSet);
            } else {
                arrayList = null;
            }
        } else if (valueTypeOf == ValueType.OBJECT && parseOperator == Operator.ANY_OBJECT_MATCHES) {
            JSONObject optJSONObject = jSONObject.optJSONObject(strings[48]);
            arrayList = optJSONObject != null ? Collections.unmodifiableMap(ObjectMapper.filterByKeyType(JsonUtils.toMap(optJSONObject), String.class)) : null;
        } else if (valueTypeOf == ValueType.SCALAR || valueTypeOf == ValueType.STORE) {
            if (!jSONObject.isNull(strings[62])) {
                arrayList = jSONObject.get(strings[57]);
                if (!(arrayList instanceof String) && !(arrayList instanceof Number)) {
                    arrayList = null;
                }
            } else {
                arrayList = null;
            }
        } else {
            Logger.info(tag, strings[53]);
            arrayList = jSONObject.opt(strings[58]);
        }
        if (ObjectMapper.countNonNull(optString, optString2, optString4, null) > 1) {
            str = strings[56];
        }
        if (str == null) {
            return new Condition2(valueTypeOf, keyOperand2, parseOperator, arrayList, configProvider2);
        }
        throw new JSONException(str);
        } catch (JSONException e) { throw rethrow(e); }
    }
    
    /**
     * Returns the JSON representation of this condition, which may be a compound condition containing other conditions.
     */
    public JSONObject toJson() {
        try {
        JSONObject jSONObject = new JSONObject();
        Operand operand2 = this.operand;
        if (operand2 != null) {
            operand2.writeTo(jSONObject);
        }
        jSONObject.put(strings[35], operatorName(this.operator));
        if (this.value == null) {
            return jSONObject;
        }
        if (this.valueType == ValueType.COMPOUND) {
            List<Condition2> list = (List) this.value;
            JSONArray jSONArray = new JSONArray();
            for (Condition2 condition2 : list) {
                if (condition2 == null) {
                    jSONArray.put(JSONObject.NULL);
                } else {
                    jSONArray.put(condition2.toJson());
                }
            }
            jSONObject.put(strings[33], jSONArray);
        } else {
            if (this.valueType == ValueType.LIST) {
                List list2 = (List) this.value;
                JSONArray jSONArray2 = new JSONArray();
                Iterator it = list2.iterator();
                while (it.hasNext()) {
                    jSONArray2.put(it.next());
                }
                jSONObject.put(strings[32], jSONArray2);
                return jSONObject;
            }
            if (this.valueType == ValueType.SET) {
                Set set = (Set) this.value;
                JSONArray jSONArray3 = new JSONArray();
                Iterator it2 = set.iterator();
                while (it2.hasNext()) {
                    jSONArray3.put(it2.next());
                }
                jSONObject.put(strings[37], jSONArray3);
                return jSONObject;
            }
            if (this.valueType != ValueType.OBJECT || this.operator != Operator.ANY_OBJECT_MATCHES) {
                jSONObject.put(strings[34], this.value);
            } else {
                Map map = (Map) this.value;
                jSONObject.put(strings[36], new JSONObject(map));
            }
        }
        return jSONObject;
        } catch (JSONException e) { throw rethrow(e); }
    }
    
    public static JSONArray toJsonArray(List<Condition2> list) {
        JSONArray jSONArray = new JSONArray();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            jSONArray.put(((Condition2) it.next()).toJson());
        }
        return jSONArray;
    }

    /**
     * For scalar and list conditions, returns the JSON description of this condition including the operand value
     * resolved against the given {@link Environment2}. Otherwise returns null.
     */
    public JSONObject describe(Environment2 environment) {
        if (this.valueType != ValueType.SCALAR && this.valueType != ValueType.LIST) {
            return null;
        }
        JSONObject json = toJson();
        JsonUtils.put(json, strings[10], resolveValue(environment));
        return json;
    }
    
    /**
     * Returns the subset of conditions that match the given environment.
     * <p>
     * See {@link #evaluate(Environment2)} for details.
     */
    public static Set<Condition2> filterMatching(List<Condition2> list, Environment2 environment) {
        HashSet hashSet = new HashSet();
        for (Condition2 condition2 : list) {
            Boolean evaluate = condition2.evaluate(environment);
            if (evaluate != null && evaluate.booleanValue()) {
                hashSet.add(condition2);
            }
        }
        return hashSet;
    }
    
    /**
     * Returns the subset of conditions that do NOT match the given environment.
     * <p>
     * See {@link #evaluate(Environment2)} for details.
     */
    public static Set<Condition2> filterNotMatching(List<Condition2> list, Environment2 environment) {
        Set<Condition2> hashSet = new HashSet<Condition2>(list);
        hashSet.removeAll(filterMatching(list, environment));
        return hashSet;
    }
    
    public static JSONArray describeAll(Collection<Condition2> collection, Environment2 environment) {
        JSONArray jSONArray = new JSONArray();
        for (Condition2 condition2 : collection) {
            JSONObject describe = condition2.describe(environment);
            if (describe != null) {
                jSONArray.put(describe);
            }
        }
        return jSONArray;
    }
    
    /**
     * Evaluates this condition against the given {@link Environment2}. It dispatches per value type.
     *
     * @return <code>true</code> if this condition is satisfied, <code>false</code> if it is NOT satisfied,
     *         and <code>null</code> if the target value does not exist, can not be resolved, or is invalid.
     */
    public Boolean evaluate(Environment2 environment) {
        if (this.valueType == ValueType.INVALID) {
            Logger.info(tag, strings[67]);
            return null;
        }
        if (this.valueType == ValueType.SCALAR || this.valueType == ValueType.LIST || this.valueType == ValueType.OBJECT || this.valueType == ValueType.SET) {
            if (this.operand == null) {
                Logger.warningAlways(tag, strings[68]);
                return null;
            }
            boolean evaluateAttributeExistence = this.operand.isSatisfied(environment);
            Object resolveValue = resolveValue(environment);
            if (resolveValue == null) {
                return null;
            }
            if (this.valueType == ValueType.SCALAR) {
                return evaluateScalar(resolveValue, evaluateAttributeExistence);
            }
            if (this.valueType == ValueType.LIST) {
                return evaluateAny(resolveValue, evaluateAttributeExistence);
            }
            if (this.valueType == ValueType.SET) {
                return evaluateSet(resolveValue);
            }
            return evaluateObjectList(resolveValue);
        }
        if (this.valueType == ValueType.COMPOUND) {
            return evaluateCompound(environment);
        }
        if (this.valueType == ValueType.STORE) {
            return evaluateWithStore(environment.getAttributeStore());
        }
        Logger.error(tag, strings[66] + this.valueType);
        return null;
    }
    
    private Boolean evaluateScalar(Object obj, boolean z) {
        if (this.valueType != ValueType.SCALAR) {
            throw new IllegalStateException();
        }
        if (obj == null) {
            Logger.info(tag, strings[38]);
            return null;
        }
        return compareValues(obj, this.operator, this.value, z);
    }
    
    private static Boolean compareValues(Object obj, Operator operator2, Object obj2, boolean z) {
        if (obj == null) {
            return null;
        }
        if ((obj instanceof Number) && (obj2 instanceof String)) {
            try {
                obj2 = Double.valueOf(Double.parseDouble((String) obj2));
            } catch (NumberFormatException e) {
                // Leave the value unparsed; the type checks below report the mismatch.
            }
        }
        if ((obj instanceof String) && (obj2 instanceof Number)) {
            try {
                obj = Double.valueOf(Double.parseDouble((String) obj));
            } catch (NumberFormatException e) {
                // Leave the value unparsed; the type checks below report the mismatch.
            }
        }
        if (obj instanceof String) {
            if (obj2 == null) {
                Logger.warning(tag, strings[70]);
                return null;
            }
            if (obj2 instanceof String) {
                return compareStrings((String) obj, operator2, (String) obj2, z);
            }
            Logger.warning(tag, strings[69] + obj2 + strings[76] + obj2.getClass() + strings[75]);
            return null;
        } else if (obj instanceof Number) {
            if (obj2 == null) {
                Logger.warning(tag, strings[78]);
                return null;
            }
            if (obj2 instanceof Number) {
                return compareNumbers(((Number) obj).doubleValue(), operator2, ((Number) obj2).doubleValue());
            }
            Logger.warning(tag, strings[74] + obj2 + strings[79] + obj2.getClass() + strings[72]);
            return null;
        } else if ((obj instanceof Boolean) && obj2 == null && operator2 == Operator.IS_TRUE) {
            return (Boolean) obj;
        } else {
            if (obj instanceof Boolean) {
                if (obj2 instanceof String) {
                    String str = (String) obj2;
                    if (str.equals(strings[77])) {
                        obj2 = true;
                    } else if (str.equals(strings[73])) {
                        obj2 = false;
                    } else {
                        Logger.warning(tag, strings[71] + obj2);
                        return null;
                    }
                } else {
                    return null;
                }
                return compareBooleans(((Boolean) obj).booleanValue(), operator2, ((Boolean) obj2).booleanValue());
            }
            return null;
        }
    }
    
    private static Boolean compareBooleans(boolean z, Operator operator2, boolean z2) {
        Logger.verboseAlways(tag, strings[25] + operatorName(operator2) + strings[24] + z + strings[23] + z2);
        if (operator2 == Operator.EQUALS) {
            return Boolean.valueOf(z == z2);
        }
        Logger.warning(tag, strings[22] + operator2);
        return null;
    }
    
    private static Boolean compareNumbers(double d, Operator operator2, double d2) {
        Logger.verboseAlways(tag, strings[17] + operatorName(operator2) + strings[19] + d + strings[18] + d2);
        double d3 = d - d2;
        if (operator2 == Operator.EQUALS) {
            return Boolean.valueOf(Math.abs(d3) < 1.0e-8d);
        }
        if (operator2 == Operator.NOT_EQUALS) {
            return Boolean.valueOf(Math.abs(d3) > 1.0e-8d);
        }
        if (operator2 == Operator.GREATER_THAN) {
            return Boolean.valueOf(d3 > 1.0e-8d);
        }
        if (operator2 == Operator.GREATER_THAN_OR_EQUAL) {
            return Boolean.valueOf(d3 > -1.0e-8d);
        }
        if (operator2 == Operator.LESS_THAN) {
            return Boolean.valueOf(d3 < -1.0e-8d);
        }
        if (operator2 == Operator.LESS_THAN_OR_EQUAL) {
            return Boolean.valueOf(d3 < 1.0e-8d);
        }
        return null;
    }
    
    private static Boolean compareStrings(String str, Operator operator2, String str2, boolean z) {
        String str3 = tag;
        Logger.verboseAlways(str3, strings[47] + operatorName(operator2) + strings[46] + str + strings[45] + str2);
        if (operator2 == Operator.MATCHES) {
            return matchesRegex(str, str2);
        }
        if (operator2 == Operator.NOT_MATCHES) {
            Boolean matchesRegex = matchesRegex(str, str2);
            if (matchesRegex == null) {
                return null;
            }
            return Boolean.valueOf(!matchesRegex.booleanValue());
        } else if (!z) {
            if (operator2 == Operator.EQUALS) {
                return Boolean.valueOf(str.toLowerCase().equals(str2.toLowerCase()));
            }
            if (operator2 == Operator.NOT_EQUALS) {
                return Boolean.valueOf(!str.toLowerCase().equals(str2.toLowerCase()));
            }
            return null;
        } else {
            try {
                if (operator2 == Operator.EQUALS) {
                    return Boolean.valueOf(compareVersions(str, str2) == 0);
                }
                if (operator2 == Operator.NOT_EQUALS) {
                    return Boolean.valueOf(compareVersions(str, str2) != 0);
                }
                if (operator2 == Operator.GREATER_THAN) {
                    return Boolean.valueOf(compareVersions(str, str2) > 0);
                }
                if (operator2 == Operator.GREATER_THAN_OR_EQUAL) {
                    return Boolean.valueOf(compareVersions(str, str2) >= 0);
                }
                if (operator2 == Operator.LESS_THAN) {
                    return Boolean.valueOf(compareVersions(str, str2) < 0);
                }
                if (operator2 == Operator.LESS_THAN_OR_EQUAL) {
                    return Boolean.valueOf(compareVersions(str, str2) <= 0);
                }
                return null;
            } catch (NumberFormatException e) {
                Logger.errorThrowable(str3, strings[44], e);
                return null;
            }
        }
    }
    
    private static Boolean matchesRegex(String str, String str2) {
        try {
            return Boolean.valueOf(Pattern.compile(str2, 2).matcher(str).matches());
        } catch (PatternSyntaxException unused) {
            Logger.errorAlways(tag, strings[1] + str2);
            return null;
        }
    }
    
    private void collectKeys(Set<String> set, Environment2 environment) {
        if (this.value != null && this.valueType == ValueType.COMPOUND) {
            for (Condition2 condition2 : (List<Condition2>) this.value) {
                if (condition2 != null) {
                    condition2.collectKeys(set, environment);
                }
            }
            return;
        }
        String resolveKey = resolveKey(environment);
        if (resolveKey != null && "".compareTo(resolveKey) != 0) {
            set.add(resolveKey);
        }
    }
    
    private String resolveKey(Environment2 environment) {
        try {
            if (!(this.operand instanceof AttributeOperand)) {
                return null;
            }
            String key = ((AttributeOperand) this.operand).key;
            String str = key != null ? (String) environment.getConfig().getUrlTemplates().get(key) : null;
            if (str != null) {
                return buildUrl(str, environment.getPlaceholderValues(), environment.getQueryValue());
            }
            throw new ConditionException(strings[39]);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    
    public static String buildUrl(String str, Map<String, Object> map, int i) {
        try {
            String substitutePlaceholders = substitutePlaceholders(str, map);
            if (substitutePlaceholders == null) {
                return null;
            }
            return appendParams(new URL(substitutePlaceholders), strings[0], Integer.toString(i)).toString();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    
    static String substitutePlaceholders(String str, Map<String, Object> map) {
        try {
            String str2 = str;
            Pattern compile = Pattern.compile(strings[12]);
            Matcher matcher = compile.matcher(str2);
            while (matcher.find()) {
                Object obj = map.get(matcher.group(1));
                if (obj == null) {
                    return null;
                }
                String encode = URLEncoder.encode(obj.toString(), strings[11]);
                str2 = matcher.replaceFirst(encode);
                // Continue searching after the inserted value.
                int start = encode.length() + matcher.start(0);
                matcher = compile.matcher(str2);
                matcher.region(start, str2.length());
            }
            return str2;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    
    static URL appendParams(URL url, String str, String str2) {
        try {
            String query = url.getQuery();
            StringBuilder sb = new StringBuilder();
            sb.append(query != null && query.length() != 0 ? "" : "");
            sb.append(URLEncoder.encode(str.toString(), strings[28]));
            sb.append("");
            sb.append(URLEncoder.encode(str2.toString(), strings[29]));
            return new URL(url.toString() + sb.toString());
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    
    public Set<String> getKeys(Environment2 environment) {
        Set<String> hashSet = new HashSet<String>();
        collectKeys(hashSet, environment);
        return hashSet;
    }
    
    static int compareVersions(String str, String str2) {
        // Compares the numeric parts of both versions pairwise; missing parts count as zero.
        Matcher matcher = versionPattern.matcher(str);
        Matcher matcher2 = versionPattern.matcher(str2);
        boolean hasArgument = true;
        boolean hasArgument2 = true;
        while (hasArgument || hasArgument2) {
            int parseInt = 0;
            hasArgument = matcher.find();
            int parseInt2 = hasArgument ? Integer.parseInt(matcher.group()) : 0;
            hasArgument2 = matcher2.find();
            if (hasArgument2) {
                parseInt = Integer.parseInt(matcher2.group());
            }
            if (parseInt2 < parseInt) {
                return -1;
            }
            if (parseInt2 > parseInt) {
                return 1;
            }
        }
        return 0;
    }
    
    private Boolean evaluateAny(Object actualValue, boolean z) {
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
                currentResult = compareValues(actualValue, Operator.EQUALS, item, z);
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
        if (this.operator == Operator.NOT_IN) {
            return Boolean.valueOf(!lastResult.booleanValue());
        }
        if (this.operator == Operator.IN) {
            return lastResult;
        }
        return null;
    }
    
    private Boolean evaluateSet(Object obj) {
        if (this.valueType != ValueType.SET) {
            throw new IllegalStateException();
        }
        if (this.value == null) {
            return null;
        }
        Set set = (Set) this.value;
        if (obj == null) {
            Logger.info(tag, strings[42]);
            return null;
        }
        Logger.verboseAlways(tag, strings[40] + operatorName(this.operator) + strings[43] + obj + strings[41] + set);
        Set set2 = (Set) obj;
        Set hashSet = new HashSet(set);
        hashSet.retainAll(set2);
        return new Boolean(!hashSet.isEmpty());
    }
    
    private Boolean evaluateObjectList(Object obj) {
        if (this.valueType != ValueType.OBJECT) {
            throw new IllegalStateException();
        } else if (this.operator != Operator.ANY_OBJECT_MATCHES) {
            Logger.warningAlways(tag, strings[8] + this.operator);
            return null;
        } else if (this.value == null) {
            return null;
        } else {
            Map map = (Map) this.value;
            List<Map> list = (List) obj;
            if (obj == null) {
                Logger.info(tag, strings[7]);
                return null;
            }
            Logger.verboseAlways(tag, strings[5] + operatorName(this.operator) + strings[4] + obj + strings[6] + map);
            AttributeMap attributeMap = new AttributeMap(map);
            for (Map map2 : list) {
                if (attributeMap.countMatches(new AttributeMap(map2), new Options()) >= 0) {
                    return true;
                }
            }
            return false;
        }
    }
    
    private Boolean evaluateCompound(Environment2 environment) {
        if (this.valueType != ValueType.COMPOUND) {
            throw new IllegalStateException();
        } else if (this.value == null) {
            return null;
        } else {
            List<Condition2> list = (List) this.value;
            if (list.size() < 1) {
                Logger.debugAlways(tag, strings[15]);
                return null;
            } else if (this.operator == Operator.AND) {
                Boolean bool = Boolean.valueOf(true);
                for (Condition2 condition2 : list) {
                    if (condition2 == null) {
                        bool = null;
                    } else {
                        Boolean evaluate = condition2.evaluate(environment);
                        if (evaluate == null) {
                            bool = null;
                        } else if (!evaluate) {
                            bool = Boolean.valueOf(false);
                            break;
                        }
                    }
                }
                return bool;
            } else if (this.operator == Operator.OR) {
                Boolean bool2 = Boolean.valueOf(false);
                for (Condition2 condition22 : list) {
                    if (condition22 == null) {
                        bool2 = null;
                    } else {
                        Boolean evaluate2 = condition22.evaluate(environment);
                        if (evaluate2 == null) {
                            bool2 = null;
                        } else if (evaluate2.booleanValue()) {
                            bool2 = Boolean.valueOf(true);
                            break;
                        }
                    }
                }
                return bool2;
            } else if (this.operator == Operator.NOT) {
                if (list.size() != 1) {
                    Logger.error(tag, strings[14]);
                    return null;
                }
                Condition2 condition23 = (Condition2) list.get(0);
                if (condition23 == null) {
                    return null;
                }
                Boolean evaluate3 = condition23.evaluate(environment);
                if (evaluate3 == null) {
                    return null;
                }
                return Boolean.valueOf(!evaluate3.booleanValue());
            } else if (this.operator != Operator.IS_NULL && this.operator != Operator.IS_NOT_NULL) {
                return null;
            } else {
                if (list.size() != 1) {
                    Logger.error(tag, strings[16] + operatorName(this.operator) + strings[13]);
                    return null;
                }
                Condition2 condition24 = (Condition2) list.get(0);
                if (condition24 == null) {
                    return Boolean.valueOf(this.operator == Operator.IS_NULL);
                }
                Boolean evaluate4 = condition24.evaluate(environment);
                if (evaluate4 != null) {
                    return Boolean.valueOf(this.operator != Operator.IS_NULL);
                }
                return Boolean.valueOf(this.operator == Operator.IS_NULL);
            }
        }
    }
    
    private Boolean evaluateWithStore(AttributeProvider attributeProvider) {
        if (this.value != null && this.value instanceof String) {
            if (this.operator == Operator.VALUE_MISSING) {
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
    
    private Object resolveValue(Environment2 environment) {
        if (this.valueType == ValueType.SCALAR || this.valueType == ValueType.LIST || this.valueType == ValueType.OBJECT || this.valueType == ValueType.SET) {
            Object obj = this.operand.getValue(environment);
            if (obj == null) {
                this.operand.reportMissing();
            }
            return obj;
        }
        throw new IllegalStateException(strings[9]);
    }
    
    private static Object lookupValue(String str, AttributeProvider attributeProvider) {
        if (!hasKey(str, attributeProvider)) {
            return null;
        }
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
    
    private static boolean hasKey(String str, AttributeProvider attributeProvider) {
        boolean b = attributeProvider.containsKey(str);
        if (!b) {
            Logger.debugAlways(tag, strings[3] + str + strings[2]);
        }
        return b;
    }
    
    static Operator parseOperator(String str) {
        Operator fromString = Operator.fromString(str);
        if (fromString == Operator.UNRECOGNIZED) {
            Logger.warningAlways(tag, strings[89] + str + strings[88]);
        }
        return fromString;
    }
    
    static String operatorName(Operator operator2) {
        if (operator2 == Operator.UNRECOGNIZED) {
            Logger.warning(tag, strings[31] + operator2 + strings[30]);
        }
        return operator2.toString();
    }
    
    static ValueType valueTypeOf(Operator operator2) {
        if (operatorTypes.containsKey(operator2)) {
            return (ValueType) operatorTypes.get(operator2);
        }
        Logger.warning(tag, strings[20] + operator2 + strings[21]);
        return ValueType.INVALID;
    }
    
    // Decodes a string literal by XOR-ing each character with a repeating five-value key.
    private static String decode(String encoded) {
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
        throw (T) thrown;
    }
}
