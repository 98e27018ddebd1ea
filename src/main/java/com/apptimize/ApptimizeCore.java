/*
 * Runs test variants and feature variables against an ExperimentManager store, forwards attribute,
 * event and user-id changes to that store, and reads startup settings from Properties. Instance
 * methods mostly delegate to the store held in the final fields. Each attribute write is followed
 * by an onAttributesChanged call on the DashboardClient when one was given. Test execution goes
 * from runTestByName or runTestMethod into the static invokeTestMethod, which resolves a
 * no-argument public method on the test by reflection and falls back to baseline() when lookup or
 * access fails. Message strings, allowed keys and lookup maps are built at class load by
 * XOR-decoding literals through prepare and decode.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ApptimizeCore {
    /**
     * Every message and key in the class reads STRINGS by position, so inserting or reordering a
     * literal here shifts what each index refers to.
     */
    private static final String[] STRINGS = decodeAll(
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "");

    private static final String TAG = ApptimizeCore.class.getSimpleName();

    /**
     * This field is public and non-final, and it is decoded once at class load through the same
     * prepare and decode path as the tables.
     */
    public static String descriptor = decode(prepare(""));

    /**
     * RuntimeExceptions are returned rather than thrown, so the caller decides whether to rethrow.
     * A null testRef selects the method named by STRINGS[30], and in that case the info log and
     * the store's run record are both skipped. An Error or checked cause from the invoked method
     * is only logged and yields null, and the baseline does not run.
     */
    public static RuntimeException invokeTestMethod(ApptimizeTest test, TestMethodRef testRef, String testName, ExperimentManager store) {
        int mode = SdkComponents.mode;
        Method testMethod;
        String methodName = STRINGS[30];

        try {
            // originalMethodName stays fixed for the substring checks below, while methodName
            // tracks the name actually used in later log messages.
            String originalMethodName = methodName = testRef != null ? testRef.getMethodName() : STRINGS[30];
            String methodNameToLog = originalMethodName;

            try {
                // getMethod finds only public, parameterless methods, inherited ones included, so
                // a non-public or parameterized variant is treated as missing.
                testMethod = test.getClass().getMethod(methodName);
            } catch (NoSuchMethodException e) {
                testMethod = null;

                // Retry with an adjusted method name before falling back to the baseline
                String alternateMethodName = null;
                // Only one rewrite is tried, and the first matching substring test wins. Only the
                // second branch also changes the name reported in the error log.
                if (originalMethodName.contains(STRINGS[24])) {
                    alternateMethodName = originalMethodName.replace(STRINGS[21], STRINGS[19]);
                } else if (originalMethodName.contains(STRINGS[25])) {
                    alternateMethodName = originalMethodName.replace(STRINGS[33], STRINGS[43]);
                    methodNameToLog = alternateMethodName;
                }

                if (alternateMethodName != null) {
                    try {
                        testMethod = test.getClass().getMethod(alternateMethodName);
                        methodName = alternateMethodName;
                    } catch (NoSuchMethodException e1) {
                        testMethod = null;
                    }
                }

                // Reached when both lookups failed or no rewrite applied; the baseline runs in
                // place of the variant and null is returned.
                if (testMethod == null) {
                    Logger.errorAlways(TAG, STRINGS[37] + methodNameToLog + STRINGS[32] + testName + STRINGS[16]);

                    methodName = STRINGS[26];
                    test.baseline();
                    return null;
                }
            }

            if (testRef != null) {
                Logger.infoAlways(TAG, STRINGS[44] + testName + STRINGS[40] + methodName + STRINGS[38]);
            }

            // Only methods that declare nothing but unchecked exceptions may be invoked
            for (Class<?> clazz : testMethod.getExceptionTypes()) {
                // A declared type such as IOException is not assignable to RuntimeException, so
                // the baseline runs instead. A declared IllegalStateException passes this check.
                if (!RuntimeException.class.isAssignableFrom(clazz)) {
                    Logger.errorAlways(TAG, STRINGS[46] + methodName + STRINGS[18] + testName + STRINGS[27]);

                    methodName = STRINGS[47];
                    test.baseline();
                    return null;
                }
                // When SdkComponents.mode is nonzero, the loop stops after the first declared
                // type, so later declared types are not checked.
                if (mode != 0) {
                    break;
                }
            }

            // The run is recorded in the store before invocation, so it is counted even if the
            // variant method then throws.
            if (testRef != null && store != null) {
                store.runTestByKey(HashUtil.buildKey(STRINGS[17], null, testName));
            }

            try {
                // setAccessible lets reflection call a public method declared in a non-public
                // class, which getMethod can return but invoke would otherwise reject with
                // IllegalAccessException.
                testMethod.setAccessible(true);
                testMethod.invoke(test);
                return null;
            } catch (IllegalAccessException e) {
                Logger.errorAlwaysThrowable(TAG, STRINGS[28] + methodName + STRINGS[34] + testName + STRINGS[20], e);

                methodName = STRINGS[23];
                test.baseline();
                return null;
            } catch (InvocationTargetException e) {
                // A RuntimeException thrown by the variant is unwrapped and returned without
                // running the baseline. Any other cause falls through to the log below and ends in
                // null.
                if (e.getCause() instanceof RuntimeException) {
                    Logger.errorAlwaysThrowable(TAG, STRINGS[41] + methodName + STRINGS[35] + testName + STRINGS[42], e);
                    return (RuntimeException) e.getCause();
                }
                Logger.errorAlwaysThrowable(TAG, STRINGS[29] + methodName + STRINGS[39] + testName + STRINGS[45], e);
            }

        } catch (RuntimeException e) {
            // This also catches exceptions thrown by baseline() in the fallback branches above,
            // since those calls sit inside this try.
            Logger.errorAlwaysThrowable(TAG, STRINGS[22] + methodName + STRINGS[31] + testName + STRINGS[36], e);
            return e;
        }

        return null;
    }

    private final ExperimentManager store;
    private final DashboardClient eventSink;
    private final SdkComponents sdkComponents;
    private final Context appContext;
    private final String appKey;
    private final LazyDatabase primaryInit;
    private final LazyDatabase secondaryInit;
    private final ApptimizeOptions options;
    private final Properties properties;
    private final boolean enabled;

    /**
     * Only stores the collaborators and validates none of them. The database tasks run later
     * through init.
     */
    public ApptimizeCore(
            ExperimentManager store,
            DashboardClient eventSink,
            SdkComponents sdkComponents,
            Context appContext,
            String appKey,
            LazyDatabase primaryInit,
            LazyDatabase secondaryInit,
            ApptimizeOptions options,
            Properties properties,
            boolean enabled) {
        int mode = SdkComponents.mode;
        this.store = store;
        this.eventSink = eventSink;
        this.sdkComponents = sdkComponents;
        this.appContext = appContext;
        this.appKey = appKey;
        this.primaryInit = primaryInit;
        this.secondaryInit = secondaryInit;
        this.options = options;
        this.properties = properties;
        this.enabled = enabled;

        // When mode is nonzero, each construction flips the shared static NamedRunnable.debugMode,
        // so building two instances restores its earlier value.
        if (mode != 0) {
            NamedRunnable.debugMode = !NamedRunnable.debugMode;
        }
    }

    /**
     * Runs the variant method recorded for the named test, or the baseline if none applies.
     *
     * @param testName  Name of the test.
     * @param baseline  The test whose methods are invoked.
     * @return The runtime exception raised by the invoked method, or null.
     */
    public RuntimeException runTestByName(String testName, ApptimizeTest baseline) {
        // testRef stays null when the store has no record or holds a record of another type;
        // invokeTestMethod then uses its default method name.
        TestMethodRef testRef = null;
        try {
            // The lookup only finds a TestMethodRef saved under this same key form: prefix
            // STRINGS[51] and the test name passed through HashUtil.buildKey.
            String recordKey = HashUtil.buildKey(STRINGS[51], null, testName);
            ExperimentValue record = store.getValue(recordKey);

            if (record == null) {
                Logger.debugAlways(TAG, STRINGS[55] + testName + STRINGS[53]);
                if (SdkComponents.mode != 0) {
                    Logger.infoAlways(TAG, STRINGS[54] + testName + STRINGS[52]);
                }
            } else if (record instanceof TestMethodRef) {
                testRef = (TestMethodRef) record;
            } else {
                Logger.infoAlways(TAG, STRINGS[54] + testName + STRINGS[52]);
            }
        } catch (Exception e) {
            // A failure during lookup skips reflection entirely. The baseline runs directly, and
            // any RuntimeException it throws is returned, in the same way invokeTestMethod returns
            // them.
            Logger.warningThrowable(TAG, STRINGS[50], e);
            try {
                baseline.baseline();
                return null;
            } catch (RuntimeException e1) {
                return e1;
            }
        }

        return invokeTestMethod(baseline, testRef, testName, store);
    }

    public ExperimentManager getStore() {
        return store;
    }

    public DashboardClient getEventSink() {
        return eventSink;
    }

    public SdkComponents getComponents() {
        return sdkComponents;
    }

    /**
     * The EventRouter is read from the components on every call rather than cached.
     */
    public EventRouter getRuntime() {
        return sdkComponents.getEventRouter();
    }

    /**
     * Only the name reaches the store, through recordEventCount; no value is kept.
     */
    public void setUserAttribute(String attributeName) {
        store.recordEventCount(attributeName);
    }

    public void setNumericAttribute(String category, double value) {
        store.recordAverageValue(category, value);
    }

    public void recordNumber(String name, double value) {
        store.recordValue(name, value);
    }

    /**
     * Passes a copy of the event metadata on to the store.
     *
     * @param name  Name of the event.
     * @param value Event metadata.
     */
    public void trackEvent(String name, EventType eventType, Map<String, Object> value) {
        // The copy keeps later caller changes to its map out of the store. A null map throws
        // NullPointerException here.
        HashMap<String, Object> metadata = new HashMap<>(value);
        store.logEvent(name, eventType, metadata);
    }

    /**
     * Returns the variable's default when the store has no record, when the record's type differs
     * from the variable's, or when the variable carries a code that the record lacks or does not
     * match. Each mismatch also reports VARIABLE_MISMATCH. Test names are hashed before they are
     * logged.
     */
    public <T> T getVariableValue(ApptimizeVar<T> var) {
        T defaultValue = VarUtil.getDefaultValue(var);
        String testName = VarUtil.getKey(var);

        final ExperimentValue record = store.getValue(testName);
        if (record == null) {
            Logger.debugAlways(TAG, STRINGS[8] + HashUtil.hash(testName) + STRINGS[9]);
            return defaultValue;
        } else if (!record.getType().equals(VarUtil.getType(var))) {
            Logger.errorAlways(TAG, STRINGS[11] + HashUtil.hash(testName) + STRINGS[12] + record.getType() + STRINGS[10]);
            sdkComponents.getErrorReporter().report(ErrorCode.VARIABLE_MISMATCH);
            return defaultValue;
        }

        // A null code skips the VariableTestRecord checks, so any record of matching type is
        // accepted.
        String variableCode = VarUtil.getVariableCode(var);
        if (variableCode != null) {
            if (!(record instanceof VariableTestRecord)) {
                Logger.errorAlways(TAG, STRINGS[5] + HashUtil.hash(testName) + STRINGS[15]);
                sdkComponents.getErrorReporter().report(ErrorCode.VARIABLE_MISMATCH);
                return defaultValue;
            }

            String returnedVariableCode = ((VariableTestRecord) record).getVariableCode();
            if (!variableCode.equals(returnedVariableCode)) {
                Logger.errorAlways(TAG, STRINGS[13] + HashUtil.hash(testName) + STRINGS[4] + returnedVariableCode + STRINGS[14]);
                sdkComponents.getErrorReporter().report(ErrorCode.VARIABLE_MISMATCH);
                return defaultValue;
            }
        }

        // runTestByKey is reached only after every check passes, so a mismatched record is never
        // counted as run.
        store.runTestByKey(testName);
        // In mode 0, a record flagged as default yields the local default. Otherwise the stored
        // value is cast unchecked to T, so a value of another class fails with ClassCastException
        // at the caller's use, not here.
        T result = record.isDefault() && SdkComponents.mode == 0 ? defaultValue : (T) record.getValue();
        Logger.infoAlways(TAG, STRINGS[7] + HashUtil.hash(testName) + STRINGS[6] + result + "");
        return result;
    }

    /**
     * Passes the provided map of attributes to the store and notifies the event sink.
     *
     * @param attributesMap New attribute values.
     */
    public void applyConfig(Map<String, Object> attributesMap) {
        // As in the other attribute writes, the store is updated before the sink is notified, and
        // a null sink is skipped.
        store.updateAttributes(attributesMap);

        DashboardClient eventTracker = getEventSink();
        if (eventTracker != null) {
            eventTracker.onAttributesChanged();
        }
    }

    /**
     * Stores an attribute within the provided {@link AttributeKey} group.
     *
     * @param attributeType Group under which to store the attribute.
     * @param key           Attribute key to write.
     * @param value         New attribute value.
     */
    public void setAttribute(AttributeKey attributeType, String key, Object value) {
        store.setAttribute(attributeType, key, value);

        DashboardClient eventTracker = getEventSink();
        if (eventTracker != null) {
            eventTracker.onAttributesChanged();
        }
    }

    /**
     * Stores the provided map of attributes under the provided {@link AttributeKey} group.
     *
     * @param attributeType Group under which to store all the attributes.
     * @param attributes    New value for attributes of the given type.
     */
    public void setAttributes(AttributeKey attributeType, Map<String, Object> attributes) {
        store.setAttributes(attributeType, attributes);

        DashboardClient eventTracker = getEventSink();
        if (eventTracker != null) {
            eventTracker.onAttributesChanged();
        }
    }

    /**
     * Clears all attributes found within an attribute group.
     *
     * @param attributeType Group to clear.
     */
    public void clearAttributes(AttributeKey attributeType) {
        // Only the group is passed, to the store's applyAttributeType.
        store.applyAttributeType(attributeType);

        DashboardClient eventTracker = getEventSink();
        if (eventTracker != null) {
            eventTracker.onAttributesChanged();
        }
    }

    /**
     * Returns all attributes found within an attribute group.
     *
     * @param attributeType Group to return attributes from.
     * @return Attributes found for the provided type.
     */
    public Map<String, Object> getAttributes(AttributeKey attributeType) {
        return store.getAttributesForType(attributeType);
    }

    /**
     * Returns the value of an individual {@link AttributeKey#DEFAULT} attribute key.
     *
     * @param key Key to return value for.
     * @return Attributes value.
     */
    public Object getAttribute(String key) {
        return readAttribute(AttributeKey.DEFAULT, key);
    }

    /**
     * Returns the value of an individual attribute key in a {@link AttributeKey} attribute group.
     *
     * @param attributeType Attribute group to return attribute from.
     * @param key           Key to return value for.
     * @return Attributes value.
     */
    public Object readAttribute(AttributeKey attributeType, String key) {
        return store.getAttribute(attributeType, key);
    }

    public Map<String, ApptimizeTestInfo> getTestInfos() {
        return store.getTestInfoMap();
    }

    /**
     * The map comes from store.getExperimentDetails and is keyed by Long.
     */
    public Map<Long, Map<String, Object>> getPendingEvents() {
        return store.getExperimentDetails();
    }

    /**
     * Set the current user id to a developer-specified value
     *
     * @param developerId a user id meaningful to your application.
     */
    public void setUserId(String developerId) {
        // CacheOwner receives STRINGS[66] followed by the id, with STRINGS[65] used when the id is
        // null. The id is then persisted through DeviceInfo before the store's copy is set.
        CacheOwner.record(STRINGS[66] + (developerId == null ? STRINGS[65] : developerId));

        DeviceInfo.storeUserId(appContext, developerId);
        store.setUserId(developerId);
    }

    public String getDeviceId() {
        // The id comes from DeviceInfo with the context and components, not from the store.
        return DeviceInfo.getInstallationId(appContext, sdkComponents);
    }

    public String getUserId() {
        return store.getUserId();
    }

    public void addExperimentRunListener(Apptimize.OnExperimentRunListener experimentRunListener) {
        // This and the two methods below call setters on the store, whereas
        // addExperimentsProcessedListener calls an add method.
        store.setOnExperimentRunListener(experimentRunListener);
    }

    public void addTestRunListener(Apptimize.OnTestRunListener testRunListener) {
        store.setOnTestRunListener(testRunListener);
    }

    public void addTestEnrollmentListener(Apptimize.OnTestEnrollmentChangedListener testEnrollmentChangedListener) {
        store.setOnTestEnrollmentChangedListener(testEnrollmentChangedListener);
    }

    /**
     * @param listener {@link com.apptimize.Apptimize.OnExperimentsProcessedListener} to add
     */
    public void addExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        store.addOnExperimentsProcessedListener(listener);
    }

    /**
     * Removes an {@link com.apptimize.Apptimize.OnExperimentsProcessedListener}
     *
     * @param listener the listener to be removed
     */
    public void removeExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        store.removeOnExperimentsProcessedListener(listener);
    }

    // ---- startup

    private static final Set<String> allowedKeys = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(decodeAll(
            "", "", "", "", "", "", "", "", "", ""))));

    /**
     * The whole set is rejected on the first name outside allowedKeys or with a null getProperty,
     * which Properties returns for non-String values. Accepted values are trimmed in place, so
     * callers see the trimmed Properties afterwards. When mode is nonzero, only the first
     * enumerated property is checked and trimmed.
     */
    public static void validateProperties(Properties props) {
        int mode = SdkComponents.mode;
        for (Enumeration<?> e = props.propertyNames(); e.hasMoreElements(); ) {
            String k = (String) e.nextElement();
            String v = props.getProperty(k);
            if (v == null || !allowedKeys.contains(k)) {
                throw new ApptimizeException(STRINGS[73] + k);
            }
            props.setProperty(k, v.trim());
            if (mode != 0) {
                break;
            }
        }
    }

    /**
     * If the property named by STRINGS[57] is present, the one named by STRINGS[58] is returned
     * without mapping. Otherwise STRINGS[56] is translated through primaryValueMap. The secondary
     * and tertiary variants follow the same shape with their own keys and maps.
     */
    public static String getPrimaryMappedValue(Properties props) {
        if (props.containsKey(STRINGS[57])) {
            return props.getProperty(STRINGS[58]);
        }
        return lookupMappedProperty(props, STRINGS[56], primaryValueMap);
    }

    public static String getSecondaryMappedValue(Properties props) {
        if (props.containsKey(STRINGS[62])) {
            return props.getProperty(STRINGS[63]);
        }
        return lookupMappedProperty(props, STRINGS[64], secondaryValueMap);
    }

    public static String getTertiaryMappedValue(Properties props) {
        if (props.containsKey(STRINGS[70])) {
            return props.getProperty(STRINGS[72]);
        }
        return lookupMappedProperty(props, STRINGS[71], tertiaryValueMap);
    }

    /**
     * An absent key gives null. A present value missing from the map throws ApptimizeException
     * naming the key and value, so an unknown value never passes as null.
     */
    private static String lookupMappedProperty(Properties props, String propertyKey, Map<String, String> mapping) {
        if (props.containsKey(propertyKey)) {
            String key = props.getProperty(propertyKey);
            if (!mapping.containsKey(key)) {
                throw new ApptimizeException(STRINGS[49] + propertyKey + STRINGS[48] + key);
            }
            return mapping.get(key);
        }

        return null;
    }

    /**
     * Returns null unless getSecondaryMappedValue is non-null, and that call can itself throw for
     * an unmapped value. Values below 3000 are raised to 3000 with a warning: "500" or "-1" yields
     * 3000, "4500" yields 4500, and "abc" or "" throws ApptimizeException.
     */
    public static Long getPrimaryInterval(Properties props) {
        if (getSecondaryMappedValue(props) == null) {
            return null;
        }

        String value = props.getProperty(STRINGS[67]);
        if (value != null) {
            try {
                Long longValue = Long.parseLong(value);
                if (longValue != null) {
                    long MIN_INTERVAL = 3000L;
                    if (longValue < MIN_INTERVAL) {
                        longValue = MIN_INTERVAL;
                        Logger.warningAlways(TAG, STRINGS[68]);
                    }
                }
                return longValue;
            } catch (NumberFormatException e) {
                throw new ApptimizeException(STRINGS[69]);
            }
        }

        return null;
    }

    /**
     * Follows the same rules as getPrimaryInterval and is gated on the same secondary mapped
     * value, but reads STRINGS[1] and logs its own messages.
     */
    public static Long getSecondaryInterval(Properties props) {
        if (getSecondaryMappedValue(props) == null) {
            return null;
        }

        String value = props.getProperty(STRINGS[1]);
        if (value != null) {
            try {
                Long longValue = Long.parseLong(value);
                if (longValue != null) {
                    long MIN_INTERVAL = 3000L;
                    if (longValue < MIN_INTERVAL) {
                        longValue = MIN_INTERVAL;
                        Logger.warningAlways(TAG, STRINGS[2]);
                    }
                }
                return longValue;
            } catch (NumberFormatException e) {
                throw new ApptimizeException(STRINGS[0]);
            }
        }

        return null;
    }

    /**
     * An absent property gives null, unlike the flags below. Boolean.valueOf is true only for
     * "true" in any case, so "yes" gives false.
     */
    public static Boolean getNullableFlag(Properties props) {
        String value = props.getProperty(STRINGS[59]);
        if (value != null) {
            return Boolean.valueOf(value);
        }
        return null;
    }

    public static String getUnmappedValue(Properties props) {
        return props.getProperty(STRINGS[60]);
    }

    /**
     * An absent property is false, the same as any value other than "true" in any case.
     */
    public static boolean isFirstFlagEnabled(Properties props) {
        String value = props.getProperty(STRINGS[3]);
        if (value != null) {
            return Boolean.valueOf(value);
        } else {
            return false;
        }
    }

    public static boolean isSecondFlagEnabled(Properties props) {
        String value = props.getProperty(STRINGS[61]);
        if (value != null) {
            return Boolean.valueOf(value);
        } else {
            return false;
        }
    }

    /**
     * Built from literal key/value pairs by decodeMap; lookupMappedProperty translates a property
     * value through it.
     */
    final static Map<String, String> primaryValueMap = decodeMap(
            "", "",
            "", "");

    final static Map<String, String> secondaryValueMap = decodeMap(
            "", "",
            "", "");

    final static Map<String, String> tertiaryValueMap = decodeMap(
            "", "",
            "", "");

    public void init() {
        initializeSdk(primaryInit, secondaryInit, appContext, sdkComponents);
    }

    /**
     * The database tasks run before PreferenceStore.init. Stale config files and the image cache
     * directory, with its contents, are removed afterwards.
     */
    public static void initializeSdk(
            LazyDatabase primaryInit,
            LazyDatabase secondaryInit,
            Context context,
            SdkComponents sdkComponents) {
        runInitializers(primaryInit, secondaryInit);

        PreferenceStore.getInstance().init(context);

        ConfigFileCache.cleanStaleFiles(context, sdkComponents);
        ObjectMapper.deleteRecursively(ImageLoader.getCacheDir(context));
    }

    public static void runInitializers(LazyDatabase primaryInit, LazyDatabase secondaryInit) {
        // allowThreadDiskWrites returns the previous policy and permits disk reads and writes on
        // this thread, so the tasks can touch disk without StrictMode violations. The finally
        // block restores the old policy even when a task throws.
        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();
        try {
            // The primary task runs first; if it throws, the secondary task is not run.
            primaryInit.getTask().run();
            secondaryInit.getTask().run();
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
    }

    public Context getAppContext() {
        return appContext;
    }

    public String getAppKey() {
        return appKey;
    }

    public ApptimizeOptions getOptions() {
        return options;
    }

    public Properties getProperties() {
        return properties;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The TestMethodRef built from the given names makes invokeTestMethod treat the call as a
     * recorded test, so it logs the choice and records a run in the store before invoking.
     */
    public RuntimeException runTestMethod(ApptimizeTest test, String testName, String testMethod) {
        TestMethodRef testRef = new TestMethodRef(testName, testMethod, false, null, null);
        return invokeTestMethod(test, testRef, testName, store);
    }

    // Decodes each masked literal in order
    private static String[] decodeAll(String... encoded) {
        // Output order matches input order, which is what keeps STRINGS indices stable.
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(prepare(encoded[index]));
        }
        return decoded;
    }

    // Decodes alternating key/value literals into an unmodifiable map
    private static Map<String, String> decodeMap(String... encoded) {
        Map<String, String> map = new HashMap<>();
        // Pairs are read two at a time. An odd trailing literal is ignored, and a repeated key
        // keeps the later value.
        for (int index = 0; index + 1 < encoded.length; index += 2) {
            String key = decode(prepare(encoded[index]));
            map.put(key, decode(prepare(encoded[index + 1])));
        }
        return Collections.unmodifiableMap(map);
    }

    // Single-character literals carry an extra mask on their first character
    private static char[] prepare(String encoded) {
        // toCharArray gives a copy, so the in-place XOR in decode never changes the literal
        // itself.
        char[] chars = encoded.toCharArray();
        int length;
        do {
            length = chars.length;
            // Any length other than one returns at once, zero included, so only a single character
            // reaches the XOR below. Example: a one-character input is XORed with 2 here, then
            // with 18 in decode because its index is 0.
            if (length != 1) {
                return chars;
            }
        } while (length == 0);
        chars[0] ^= 2;
        return chars;
    }

    // XORs each character with a key chosen by its position
    private static String decode(char[] chars) {
        int index = 0;
        while (index < chars.length) {
            int key;
            // Keys repeat every five positions: index 0 uses 18, index 6 uses 33 (6 % 5 = 1), and
            // index 7 uses 105 (7 % 5 = 2).
            switch (index % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 33;
                    break;
                case 2:
                    key = 105;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 2;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
