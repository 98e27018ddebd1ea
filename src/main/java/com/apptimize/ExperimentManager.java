/*
 * Coordinates experiment enrollment, attribute targeting and event recording on top of a
 * TestRunner that holds the current config and enrollment state. The constructor wires the stores
 * and listeners, builds the TestRunner and finishes with a first refresh. Attribute changes go
 * into attributeStore and lead to refreshTestsWithCallback, which hands testRunner a userData
 * snapshot, the forced test ids and an EventContext built by createDataSnapshot. Test runs and
 * metric calls write to userData and eventTracker, then tell eventDispatcher; uploadEvents takes
 * its snapshot under the lock and sends it outside the lock. Shared state is guarded by
 * synchronizing on this, and many entry points return early once shutdown has set stopped.
 */
package com.apptimize;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExperimentManager {
    static final String LOG_TAG = ExperimentManager.class.getSimpleName();

    // Message texts, stored encoded and decoded once at class load
    private static final String[] STRINGS = decodeAll(new String[]{
            "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", ""
    });

    /**
     * Attached to this manager in the constructor. It is told after each recorded event, asked to
     * upload early by applyState, and performs the actual upload in uploadEvents.
     */
    final ResultsUploader eventDispatcher;
    final EventTracker eventTracker;
    private final DataStore dataStore;
    private final String apiKey;
    private String userId;
    /**
     * Holds the current config, state and enrolled test ids. Most getters here just forward to it
     * under this manager's lock.
     */
    private final TestRunner testRunner;
    private final UserData userData;
    private final AttributeStore attributeStore;
    private final Context context;
    private final BooleanFlags featureFlags;
    private final UserGroups userGroups;
    private final EnrollmentStore enrollmentStore;
    private final AttributeProvider attributeProvider;
    private final SessionConfig settings;
    private final SettingsStore customAttributes;
    /**
     * Runs the tasks queued by recordEventAsync on the WORKER pool, so the caller returns before
     * the event reaches testRunner.
     */
    private final SerialExecutor taskQueue;

    /**
     * Only gates notifyReflectionListeners, which also needs both reflected methods to have been
     * found.
     */
    private final boolean reflectionEnabled;

    /**
     * Its options choose whether incrementPendingCount keeps a local count or delegates to
     * eventCounter.
     */
    private SdkComponents configProvider;

    private Apptimize.OnExperimentRunListener experimentRunListener;

    private Apptimize.OnTestRunListener testRunListener;

    private Apptimize.OnTestEnrollmentChangedListener enrollmentListener;

    /**
     * Loaded from the stored group at construction and changed only by the add, remove and clear
     * methods. Each change is followed by a refresh and then by persistForcedTests, and the set is
     * passed to every testRunner refresh and record call.
     */
    private final Set<Long> forcedTestIds;
    final boolean debugMode;
    /**
     * Test ids whose run was already recorded. add() returning false is the duplicate check in
     * runTestByKey and enrollInTestById, and syncState empties the set so that runs after a config
     * change are recorded again.
     */
    private final Set<Long> recordedTestIds;

    /**
     * Passed unchanged to each testRunner refresh and record call.
     */
    private boolean initialized;

    /**
     * Left null if the builder in the constructor cannot find its callback method.
     */
    private EventCounter eventCounter;
    /**
     * Used only when the options select a local pending count. Reaching zero resumes testRunner.
     */
    private int pendingCount;
    /**
     * Volatile so the unsynchronized stopped checks at the top of several methods see shutdown
     * without taking the lock.
     */
    volatile boolean stopped;

    List<DataListener> dataListeners;
    private List<Apptimize.OnExperimentsProcessedListener> experimentsProcessedListeners;
    private List<TrackingListener> trackingListeners;

    /**
     * Static methods looked up by initReflection. Each stays null if its class or method is not
     * found.
     */
    private Method attributeSetter;
    private Method enrolledTestsSetter;

    private RemoteConfigLoader sessionInfo;

    /* Lazily loaded and cached test info map */
    private Map<String, ApptimizeTestInfo> cachedTestInfo;

    public ExperimentManager(DataStore dataStore, EventTracker eventTracker,
                             SettingsStore customAttributes, UserData userData,
                             AttributeStore attributeStore, BooleanFlags featureFlags,
                             UserGroups userGroups, EnrollmentStore enrollmentStore,
                             Apptimize.OnExperimentRunListener experimentRunListener,
                             Apptimize.OnTestRunListener testRunListener,
                             Apptimize.OnTestEnrollmentChangedListener enrollmentListener,
                             List<Apptimize.OnExperimentsProcessedListener> experimentsProcessedListeners,
                             AttributeProvider attributeProvider, final String providedScopeName,
                             String apiKey, String userId,
                             Map<String, Object> userAttributes, Map<String, Object> deviceAttributes,
                             InitParams initParams, InitParams backupInitParams, ChannelCallback channelCallback,
                             ResultsUploader eventDispatcher, Context context, final SdkComponents initRunner,
                             RemoteConfigLoader sessionInfo, boolean isDebuggable,
                             boolean reflectionEnabled, boolean initialized) {

        // Copy-on-write lists let notifyTestChanged and notifyEventTracked iterate without the
        // lock while other threads add listeners.
        dataListeners = new CopyOnWriteArrayList<>();
        this.experimentsProcessedListeners = new CopyOnWriteArrayList<>();
        this.trackingListeners = new CopyOnWriteArrayList<>();
        recordedTestIds = new HashSet<>();

        pendingCount = 0;
        stopped = false;

        attributeSetter = null;
        enrolledTestsSetter = null;

        cachedTestInfo = null;

        // Session id and start come from this config when persistSession saves them.
        settings = initRunner.getSessionConfig();
        this.dataStore = dataStore;
        this.eventTracker = eventTracker;
        this.customAttributes = customAttributes;
        this.userData = userData;
        this.attributeStore = attributeStore;
        this.featureFlags = featureFlags;
        this.userGroups = userGroups;
        this.enrollmentStore = enrollmentStore;
        this.attributeProvider = attributeProvider;
        this.apiKey = apiKey;
        this.userId = userId;
        this.eventDispatcher = eventDispatcher;
        this.context = context;
        this.configProvider = initRunner;
        this.experimentRunListener = experimentRunListener;
        // A null listener list is allowed and leaves the copy empty.
        if (experimentsProcessedListeners != null){
            this.experimentsProcessedListeners.addAll(experimentsProcessedListeners);
        }
        this.testRunListener = testRunListener;
        this.enrollmentListener = enrollmentListener;

        this.debugMode = isDebuggable;
        this.sessionInfo = sessionInfo;
        this.reflectionEnabled = reflectionEnabled;
        this.initialized = initialized;

        this.taskQueue = new SerialExecutor(ThreadPools.WORKER);

        // Runs before any test can run, so notifyReflectionListeners already knows whether the
        // reflected methods exist.
        initReflection();

        // On NoSuchMethodException the error is logged and construction continues with
        // eventCounter unset.
        try {
            this.eventCounter = new EventCounterBuilder(this)
                    .withCallback(STRINGS[61], ExperimentManager.class.getDeclaredMethod("", Integer.class))
                    .build(initRunner.getOptions());
        }
        catch (NoSuchMethodException e) {
            Logger.errorAlwaysThrowable(LOG_TAG, STRINGS[60], e);
        }

        // Registered before TestRunner is created, so group changes that happen during its setup
        // can reach this manager.
        this.userGroups.addListener(new UserGroupsCallback(this));
        // The user groups' targeting is evaluated against this manager's attributes
        this.userGroups.storeProvider.set(new UserGroups.StoreLookup() {
            @Override
            public Environment storeFor(Object type) {
                // Each lookup builds a fresh EventContext, so targeting sees the attributes
                // current at that moment rather than those from construction time.
                return createDataSnapshot();
            }
        });

        // Handed to TestRunner as listeners on config data: the session info, the user groups'
        // config listener and the caller's channel callback.
        List<Object> preListeners = new ArrayList<>();
        preListeners.add(new SessionInfoListener(this.sessionInfo));
        preListeners.add(this.userGroups.getConfigListener());
        preListeners.add(channelCallback);
        // The device facts are in the attributes before the first enrollment
        this.attributeStore.update(AttributeKey.DEVICE_INFO, this.attributeProvider.getDeviceInfo());

        // Built only after DEVICE_INFO is in the store. It receives this manager, the
        // forced-test-free initial parameters and the group provider.
        this.testRunner = new TestRunner(this.dataStore, initParams, backupInitParams, preListeners, this, this.sessionInfo,
                this.featureFlags, apiKey, this.userId, providedScopeName, initRunner, this.userGroups.getGroupProvider());

        // Post initialization stuff
        this.eventDispatcher.attach(this);
        // TestRunnerCallback routes state changes back into this manager's methods such as
        // applyState and syncState.
        this.testRunner.addStateListener(new TestRunnerCallback(this));

        // A stored group restores the forced test ids from an earlier run. Without one the set
        // starts empty, and persistForcedTests will later have nothing to save into.
        ExperimentGroup initial = this.dataStore.getGroup();
        if (initial != null) {
            this.forcedTestIds = initial.getForcedTestIds();
            Logger.infoAlways(LOG_TAG, STRINGS[59] + forcedTestIds.toString());
        }
        else {
            this.forcedTestIds = new HashSet<>();
        }

        // Must come last because it uses testRunner, forcedTestIds and the user groups wiring set
        // up above.
        refreshTests(userAttributes, deviceAttributes);
    }

    /**
     * Overwrites each element in place and returns the same array object.
     */
    private static String[] decodeAll(String[] encoded) {
        for (int index = 0; index < encoded.length; index++) {
            encoded[index] = decode(encoded[index]);
        }
        return encoded;
    }

    /**
     * XORs each char with one of five masks picked by its index modulo 5, so the pattern repeats
     * every five chars. Applying the same masks again restores the input. The result is interned,
     * and an empty input yields an empty string.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 15;
                    break;
                case 1:
                    mask = 66;
                    break;
                case 2:
                    mask = 5;
                    break;
                case 3:
                    mask = 8;
                    break;
                default:
                    mask = 105;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Sends an unenrollment notice with reason CUSTOMER_USER_ID_CHANGED for every experiment found
     * in the old state. A null state sends nothing. setUserId calls it before the id changes, so
     * the listener sees the old user's tests.
     */
    void unenrollOnUserChange(DataSet oldState) {
        if (oldState == null) {
            return;
        }
        for (EnrolledExperiment n : oldState.findExperiments(oldState.getIds())) {
            notifyUnenrolled(n, Apptimize.UnenrollmentReason.CUSTOMER_USER_ID_CHANGED);
        }
    }

    /**
     * DataSet.reconcile compares the two states and reports the differences to StateDiffHandler.
     * setUserId passes null as the old state.
     */
    void diffStates(DataSet oldState, DataSet currentConfig) {
        DataSet.reconcile(oldState, currentConfig, new StateDiffHandler(this));
    }

    /**
     * The plain refresh, used by the constructor and the forced-test methods, with RefreshCallback
     * as the completion callback.
     */
    private synchronized void refreshTests(Map<String, Object> userAttributes, Map<String, Object> deviceAttributes) {
        NamedRunnable namedRunnable = new RefreshCallback(this);
        refreshTestsWithCallback(userAttributes, deviceAttributes, namedRunnable);
    }

    /**
     * The non-short-circuit | makes both updates run. For example, USER unchanged (false) and
     * DEVICE changed (true) gives true, and both maps are still stored. The userData snapshot
     * taken here goes to the result handler as its baseline.
     */
    private synchronized void refreshTestsWithCallback(Map<String, Object> userAttributes, Map<String, Object> deviceAttributes, NamedRunnable callback) {
        boolean forceImmediateTest = attributeStore.update(AttributeKey.USER, userAttributes)
                | attributeStore.update(AttributeKey.DEVICE, deviceAttributes);
        ExperimentSnapshot experimentDataSnapshot = userData.snapshot();
        this.testRunner.refresh(experimentDataSnapshot, forcedTestIds, initialized, createDataSnapshot(), new RefreshResultHandler(this, forceImmediateTest, experimentDataSnapshot, callback));
    }

    /**
     * Stores the new state in enrollmentStore when one exists. If asked, it records an enrollment
     * event with a snapshot per enrolled test. It then uploads at once when the baseline's
     * sequence number is ahead of userData's, for example 5 against 3, or when events are pending.
     */
    synchronized void applyState(boolean recordEnrollment, ExperimentSnapshot baseline) {
        Logger.debug(LOG_TAG, STRINGS[3]);
        DataSet newState = getCurrentState();
        if (newState != null) {
            enrollmentStore.update(newState);
        }

        if (recordEnrollment) {
            List<TestSnapshot> ids = new LinkedList<>();
            for (Long id : getEnrolledTestIds()) {
                ids.add(getTestSnapshot(id));
            }
            this.eventTracker.trackEnrollments(getEnrolledTestIds(), ids);
        }

        if (baseline.getSequenceNumber() > userData.getSequenceNumber() || eventTracker.hasPendingEvents()){
            this.eventDispatcher.uploadNow();
        }
    }

    /**
     * Ignored after shutdown. Runs with a fresh userData snapshot and EventContext and with no
     * callback.
     */
    synchronized void recordEvent(ConfigGroup experiment, String eventName, String metricValue, boolean firstEventEver) {
        if (stopped) {
            return;
        }
        testRunner.recordEvent(experiment, eventName, metricValue, firstEventEver, userData.snapshot(), forcedTestIds, initialized, createDataSnapshot(), null);
    }

    /**
     * Only queues the work. Any stopped check happens later, inside recordEvent, when the task
     * runs.
     */
    void recordEventAsync(ConfigGroup experiment, String eventName, String metricValue, boolean firstEventEver) {
        taskQueue.execute(new RecordEventTask(this, experiment, eventName, metricValue, firstEventEver));
    }

    /**
     * Like recordEvent but with a caller-supplied completion callback and no first-event flag.
     */
    public synchronized void recordEventWithCallback(ConfigGroup experiment, String eventName, String metricValue, NamedRunnable callback) {
        if (stopped) {
            return;
        }
        testRunner.recordEventWithCallback(experiment, eventName, metricValue, userData.snapshot(), forcedTestIds, initialized, createDataSnapshot(), callback);
    }

    /**
     * Hands an externally received config response to testRunner together with the current
     * userData snapshot.
     */
    public synchronized void sendEvent(ConfigGroup response) {
        if (stopped) {
            return;
        }
        testRunner.processResponse(response, userData.snapshot());
    }

    public synchronized void flush() {
        if (stopped) {
            return;
        }
        testRunner.flush();
    }


    /**
     * Handles a config change. It clears the run-dedupe set, records a config-change event with
     * the previous config id (-1 for a global event), stores the state and restores userData
     * counts and values from the baseline. It re-records enrollments only if the device info
     * changed, then notifies the dispatcher, schedules a refresh and tells processed listeners.
     */
    synchronized void syncState(boolean globalEvent, ExperimentSnapshot baseline) {
        recordedTestIds.clear();
        List<TestSnapshot> ids = new LinkedList<>();
        for (Long id : getEnrolledTestIds()) {
            ids.add(getTestSnapshot(id));
        }
        if (globalEvent) {
            this.eventTracker.trackConfigChange(-1, getEnrolledTestIds(), ids);
        }
        else {
            // This branch assumes a current config exists.
            int prevConfigId = getCurrentConfig().getExperiment().getConfigId();
            this.eventTracker.trackConfigChange(prevConfigId, getEnrolledTestIds(), ids);
        }
        enrollmentStore.update(getCurrentState());
        userData.restore(baseline.getCounts(), baseline.getValues());
        Map<String, Object> deviceInfo = new HashMap<>();
        // A RuntimeException from the provider is logged and replaced by an empty map, so
        // syncState still finishes its remaining steps.
        try {
            deviceInfo = this.attributeProvider.getDeviceInfo();
        } catch(RuntimeException e) {
            deviceInfo = new HashMap<>();
            Logger.errorThrowable(LOG_TAG, STRINGS[27], e);
        }
        if (this.attributeStore.update(AttributeKey.DEVICE_INFO, deviceInfo)) {
            this.eventTracker.trackEnrollments(getEnrolledTestIds(), ids);
        }

        this.eventDispatcher.notifyEventRecorded();

        scheduleRefresh();

        notifyExperimentsProcessed();
    }

    /**
     * Only submits the task to the BACKGROUND pool, so the refresh runs after this call and after
     * the caller's lock is released.
     */
    final synchronized void scheduleRefresh() {
        ThreadPools.BACKGROUND.submit(new ScheduledRefreshTask(this));
    }

    /**
     * The listener list is copied and the test info cache cleared under the lock. The callbacks
     * are then posted to the main thread outside the lock, so listeners added after the copy are
     * not called in this round.
     */
    final void notifyExperimentsProcessed() {
        final List<Apptimize.OnExperimentsProcessedListener> experimentsProcessedListeners;
        synchronized (this) {
            Logger.verbose(LOG_TAG, STRINGS[45]);
            cachedTestInfo = null;
            experimentsProcessedListeners = new LinkedList<>(this.experimentsProcessedListeners);
        }
        DeviceInfo.runOnMainThread(new ExperimentsProcessedNotifier(this, experimentsProcessedListeners));
    }

    /**
     * The cache is cleared even when no listener is set. The listener reference is read under the
     * lock, but the test info is built and posted outside it.
     */
    void notifyUnenrolled(EnrolledExperiment n, final Apptimize.UnenrollmentReason reason) {
        final Apptimize.OnTestEnrollmentChangedListener enrollmentListener;
        synchronized (this) {
            Logger.verbose(LOG_TAG, STRINGS[28]);
            cachedTestInfo = null;
            enrollmentListener = this.enrollmentListener;
        }
        if (enrollmentListener != null) {
            final ApptimizeTestInfo testInfo = createTestInfo(n);
            DeviceInfo.runOnMainThread(new UnenrollmentNotifier(this, enrollmentListener, testInfo, reason));
        }
    }

    /**
     * Same locking pattern as notifyUnenrolled, without a reason.
     */
    void notifyEnrolled(EnrolledExperiment test) {
        final Apptimize.OnTestEnrollmentChangedListener enrollmentListener;
        synchronized (this) {
            Logger.verbose(LOG_TAG, STRINGS[62]);
            cachedTestInfo = null;
            enrollmentListener = this.enrollmentListener;
        }
        if (enrollmentListener != null) {
            final ApptimizeTestInfo testInfo = createTestInfo(test);
            DeviceInfo.runOnMainThread(new EnrollmentNotifier(this, enrollmentListener, testInfo));
        }
    }

    /**
     * The config id is 0 until a config exists. Attribute maps, flags, groups and custom entries
     * are all read under this lock, so the context is consistent with itself.
     */
    final synchronized EventContext createDataSnapshot() {
        int configId = 0;
        if (getCurrentConfig() != null) {
            configId = getCurrentConfig().getExperiment().getConfigId();
        }

        return new EventContext(this.attributeProvider,
                getUserAttributes(), getDeviceAttributes(),
                getFeatureFlags(), getCustomAttributeList(),
                getUserGroups(),
                this.sessionInfo.getConfig(),
                configId);
    }

    /**
     * Ignored after shutdown. The refresh gets empty attribute maps, so only the changed forced
     * set differs from the last refresh, and the set is persisted after the refresh starts.
     */
    public synchronized void addForcedTest(Long id) {
        if (stopped) {
            return;
        }
        forcedTestIds.add(id);
        refreshTests(Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap());
        persistForcedTests();
    }

    public synchronized void removeForcedTest(Long id) {
        if (stopped) {
            return;
        }
        forcedTestIds.remove(id);
        refreshTests(Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap());
        persistForcedTests();
    }

    /**
     * Same refresh-then-persist order as addForcedTest.
     */
    public synchronized void clearForcedTests() {
        if (stopped) {
            return;
        }
        forcedTestIds.clear();
        refreshTests(Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap());
        persistForcedTests();
    }

    public synchronized void addDataListener(DataListener dataListener) {
        dataListeners.add(dataListener);
    }

    public synchronized void addTrackingListener(TrackingListener listener) {
        trackingListeners.add(listener);
    }

    /**
     * Needs a group already stored. Without one it logs an error and saves nothing, and the
     * in-memory forced ids remain in use for this session.
     */
    public synchronized void persistForcedTests() {
        if (stopped) {
            return;
        }
        ExperimentGroup existing = dataStore.getGroup();
        if (existing == null) {
            Logger.error(LOG_TAG, STRINGS[31]);
            return;
        }
        ExperimentGroup group = existing.withForcedTestIds(forcedTestIds);
        dataStore.saveGroup(group);
    }

    /**
     * Stores the session id and start from settings into the existing group. With no stored group
     * it logs an error and saves nothing.
     */
    public synchronized void persistSession() {
        if (stopped) {
            return;
        }
        ExperimentGroup existing = dataStore.getGroup();
        if (existing == null) {
            Logger.error(LOG_TAG, STRINGS[30]);
            return;
        }
        ExperimentGroup group = existing.withSession(settings.getSessionId(), settings.getSessionStart());
        dataStore.saveGroup(group);
    }

    /**
     * Null when no group has been stored.
     */
    public synchronized Long getRevision() {
        ExperimentGroup group = dataStore.getGroup();
        if (group != null) {
            return group.getRevision();
        }
        return null;
    }

    /**
     * With a local count, the count may go up or down, for example +1 then -1 gives 0, and
     * reaching 0 resumes testRunner under the lock. A call of 0 while already at 0 also resumes.
     * Otherwise the increment goes to eventCounter and nothing resumes here.
     */
    void incrementPendingCount(Integer count) {
        Logger.debugLocal(LOG_TAG, STRINGS[1] + count);
        if (!this.configProvider.getOptions().usesLocalPendingCount()) {
            this.eventCounter.increment(STRINGS[0], count);
            return;
        }
        pendingCount += count;
        Logger.debugLocal(LOG_TAG, STRINGS[2] + pendingCount);
        if (pendingCount == 0) {
            synchronized (this) {
                this.testRunner.resume();
            }
        }
    }

    /**
     * Registers an ObserverCallback bound to this manager with the given registry.
     */
    public void registerCallback(ObserverRegistry providers) {
        providers.register(new ObserverCallback(this));
    }

    public void addEvents(List<AttributeMap> events) {
        if (stopped) {
            return;
        }
        eventTracker.addEvents(events);
    }
    public void dropEvents(List<AttributeMap> events) {
        if (stopped) {
            return;
        }
        eventTracker.dropEvents(events);
    }

    /**
     * Looks in the regular variants first, then in the custom variants, logging differently for a
     * TestMethodRef. Returns null when there is no state or neither map has the key. The test id
     * comes from getTimestamps for the key, and tracking listeners are told about it in finally,
     * outside the lock, even when the value is null.
     */
    public ExperimentValue getValue(String experimentKey) {
        if (stopped) {
            return null;
        }
        Long testId = null;
        try {
            synchronized (this) {
                DataSet current = getCurrentState();
                if (current == null) {
                    return null;
                }

                testId = current.getTimestamps().get(experimentKey);
                ExperimentValue val = current.getVariants().get(experimentKey);
                if (val != null) {
                    return val;
                }

                ExperimentValue customVal = current.getCustomVariants().get(experimentKey);
                if (customVal != null) {
                    boolean noLog = false;
                    if (customVal instanceof TestMethodRef) {
                        Logger.debugAlways(LOG_TAG, STRINGS[68] + ExperimentRule.quote(experimentKey)
                                + STRINGS[71]);
                        noLog = true;
                    }

                    if (!noLog) {
                        Logger.debugAlways(LOG_TAG, STRINGS[69] + ExperimentRule.quote(experimentKey)
                                + STRINGS[70]);
                    }
                    return customVal;
                }

                return null;
            }
        } finally {
            if (testId != null) {
                notifyTestChanged(testId);
            }
        }
    }

    /**
     * Runs on the caller's thread with no lock held when called from getValue and
     * enrollInTestById.
     */
    private void notifyTestChanged(long testId) {
        for (TrackingListener listener: trackingListeners) {
            listener.onTestAccessed(testId);
        }
    }

    private void notifyEventTracked(String eventName, EventType type, Map<String, Object> params) {
        for (TrackingListener listener: trackingListeners) {
            listener.onEventTracked(eventName, type, params);
        }
    }

    /**
     * Reads both listeners and the test under the lock. The reflection hook runs only on a test's
     * first event ever and only for ConfigGroup experiments. Each listener that is set gets its
     * own callback posted to the main thread. Without a state or a matching test nothing is sent.
     */
    private void notifyRunListeners(Long testID, boolean isFirstEventEver) {
        final Apptimize.OnExperimentRunListener experimentRunListener;
        final Apptimize.OnTestRunListener testRunListener;
        final EnrolledExperiment test;
        synchronized (this) {
            DataSet current = getCurrentState();
            if (current == null) {
                return;
            }

            experimentRunListener = this.experimentRunListener;
            testRunListener = this.testRunListener;

            ExperimentConfig experiment = current.getConfig().getExperiment();
            if (experiment instanceof ConfigGroup) {
                ConfigGroup configGroup = (ConfigGroup) experiment;
                test = configGroup.getTest(testID);
                if (isFirstEventEver) notifyReflectionListeners(test);
            } else {
                test = null;
            }
        }

        if (test == null) {
            return;
        }

        Logger.log(STRINGS[49] + isFirstEventEver + STRINGS[47] + (experimentRunListener != null ? STRINGS[48] : STRINGS[50]) +
                " " + test.getTestId() + "" + test.getTestName() + "" + test.getVariantName());

        if (experimentRunListener != null) {
            DeviceInfo.runOnMainThread(new ExperimentRunNotifier(this, experimentRunListener, test, isFirstEventEver));
        }

        if (testRunListener != null) {
            final ApptimizeTestInfo testInfo = createTestInfo(test);
            DeviceInfo.runOnMainThread(new TestRunNotifier(this, testRunListener, testInfo, isFirstEventEver));
        }
    }

    /**
     * Acts only when the key maps to a test id, the test is found and the key is a regular
     * variant, so custom variants never record a run here. Run listeners fire on every call.
     * Recording the run, tracking it, writing participation attributes and notifying the
     * dispatcher happen only the first time the id enters recordedTestIds.
     */
    public synchronized void runTestByKey(String key) {
        if (stopped) {
            return;
        }
        Logger.verbose(LOG_TAG, STRINGS[4]);
        cachedTestInfo = null;

        DataSet current = this.getCurrentState();
        if (current == null) {
            return;
        }

        Long testId = current.getTimestamps().get(key);
        if (testId == null) {
            return;
        }
        EnrolledExperiment test = getTestById(testId);
        if (test == null) {
            return;
        }

        if (current.getVariants().containsKey(key)) {
            // recordRun reports whether this is the first run for this test and cycle, and
            // notifyRunListeners forwards that flag.
            boolean isFirstEventEver = enrollmentStore.recordRun(testId, test.getCycle());
            notifyRunListeners(testId, isFirstEventEver);
            if (!recordedTestIds.add(testId)) {
                // Already recorded
                return;
            }
            if (Logger.instance != null) {
                Logger.log(STRINGS[5] + testId + "" + test.getTestName() + "" + test.getVariantName());
            }

            userData.recordTestRun(testId);

            eventTracker.trackTestRun(getTestSnapshot(testId));

            recordEnrollment(testId);

            this.eventDispatcher.notifyEventRecorded();

        }
    }

    /**
     * Prefers testRunner's current config and falls back to the current state's config. Returns
     * null when the experiment is not a ConfigGroup or the test is absent.
     */
    private EnrolledExperiment getTestById(long testId) {
        ExperimentGroup config = this.testRunner.getCurrentConfig();
        if (config == null) {
            config = this.getCurrentState().getConfig();
            if (config == null) {
                return null;
            }
        }
        ExperimentConfig experiment = config.getExperiment();
        if (experiment instanceof ConfigGroup) {
            return ((ConfigGroup) experiment).getTest(testId);
        } else {
            return null;
        }
    }

    /**
     * An unknown test still gets a snapshot, with -1 as both variant id and cycle.
     */
    private TestSnapshot getTestSnapshot(long testId) {
        EnrolledExperiment test = getTestById(testId);
        if (test != null) {
            return new TestSnapshot(test.getTestId(), test.getVariantId(), test.getCycle());
        }
        return new TestSnapshot(testId, -1L, -1L);
    }

    /**
     * Skips tests whose cycle is -1. Participation is keyed both by test id and by raw test id,
     * each combined with the variant id. Both keys are written with the cycle when either is
     * missing. PARTICIPATION writes trigger no refresh in setAttributes.
     */
    private void recordEnrollment(long testId) {
        EnrolledExperiment e = getTestById(testId);
        if (e == null) {
            return;
        }
        if (e.getCycle() != -1) {
            String testAttr = testId + "" + e.getVariantId();
            String rawDataAttr = e.getRawTestId() + "" + e.getVariantId();
            if (this.attributeStore.get(AttributeKey.PARTICIPATION, testAttr) == null || this.attributeStore.get(AttributeKey.PARTICIPATION, rawDataAttr) == null) {
                Logger.verboseAlways(LOG_TAG, STRINGS[39]
                        + testAttr + STRINGS[40] + rawDataAttr + STRINGS[37] + String.valueOf(e.getCycle()));
                setAttribute(AttributeKey.PARTICIPATION, testAttr, new Integer(e.getCycle()));
                setAttribute(AttributeKey.PARTICIPATION, rawDataAttr, new Integer(e.getCycle()));
            } else {
                Logger.verboseAlways(LOG_TAG, STRINGS[38]);
            }
        }
    }

    // synchronizes on the object
    public void enrollInTestById(long testId) {
        // After shutdown the request is only logged.
        if (stopped) {
            Logger.log(STRINGS[66] + testId);
            return;
        }
        Logger.log(STRINGS[63] + testId);
        // First lock: a test already recorded is not recorded again. If it is still enrolled, run
        // listeners get a repeat notice with isFirstEventEver set to false.
        synchronized(this) {
            if (!recordedTestIds.add(testId)) {
                Logger.logFormat(STRINGS[65], Long.valueOf(testId));
                if (getEnrolledTestIds().contains(testId)) {
                    Logger.logFormat(STRINGS[67], Long.valueOf(testId));
                    notifyRunListeners(testId, false);
                }
                return;
            }
        }

        try {
            // Second lock: the run is recorded in userData for any id. Tracking, first-run
            // detection, listener calls and participation attributes happen only if the test is
            // currently enrolled. Tracking listeners are told in finally, outside the lock.
            synchronized(this) {
                userData.recordTestRun(testId);
                if (getEnrolledTestIds().contains(testId)) {
                    Logger.logFormat(STRINGS[64], Long.valueOf(testId));

                    eventTracker.trackTestRun(getTestSnapshot(testId));

                    EnrolledExperiment test = getTestById(testId);
                    boolean isFirstEventEver = false;
                    if (test != null) {
                        isFirstEventEver = enrollmentStore.recordRun(testId, test.getCycle());
                    }
                    notifyRunListeners(testId, isFirstEventEver);

                    recordEnrollment(testId);
                }

                this.eventDispatcher.notifyEventRecorded();
            }
        } finally {
            notifyTestChanged(testId);
        }
    }

    /**
     * Records the value in userData, tracks a METRIC event with the value as its parameter and
     * tells tracking listeners, all under the lock.
     */
    public void recordValue(String name, double value) {
        if (stopped) {
            return;
        }
        synchronized (this) {
            userData.recordValue(name, value);

            Map<String, Object> params = new HashMap<>();
            params.put(STRINGS[29], value);
            eventTracker.trackEvent(name, EventType.METRIC, params);
            notifyEventTracked(name, EventType.METRIC, params);

            this.eventDispatcher.notifyEventRecorded();
        }
    }

    /**
     * Counts one occurrence (1.0) and tracks a METRIC event with empty parameters.
     */
    public void recordEventCount(String name) {
        if (stopped) {
            return;
        }
        synchronized (this) {
            userData.recordValue(name, 1.0);
            HashMap<String, Object> params = new HashMap<>();
            eventTracker.trackEvent(name, EventType.METRIC, params);
            notifyEventTracked(name, EventType.METRIC, params);

            this.eventDispatcher.notifyEventRecorded();
        }
    }

    /**
     * A null action is logged first, with substitute text, and then rejected with
     * NullPointerException. Tracking listeners are called before the lock is taken. UNCOUNTED and
     * INTERNAL events are tracked but not counted. The others add 1.0 under the type's prefix plus
     * the name from buildEventName.
     */
    public void logEvent(String action, EventType type, Map<String, Object> params) {
        if (stopped) {
            return;
        }
        if (Logger.instance != null) {
            Logger.log(STRINGS[43] + type + STRINGS[42] + (action != null ? action : STRINGS[41]) + "");
        }
        if (action == null) {
            throw new NullPointerException(STRINGS[44]);
        }
        notifyEventTracked(action, type, params);
        synchronized (this) {
            if (type != EventType.UNCOUNTED && type != EventType.INTERNAL) {
                userData.recordValue(type.getV3Prefix() + buildEventName(action, type, params), 1.0);
            }
            eventTracker.trackEvent(action, type, params);

            this.eventDispatcher.notifyEventRecorded();
        }
    }

    /**
     * Other types keep the action as their name. DEEPLINK and LINK build the name from parameter
     * entries. The first piece is appended directly, and later pieces get a separator only when
     * something was already added. The result can be empty when none of the checked keys is
     * present.
     */
    private static String buildEventName(String value, EventType type, Map<String, Object> params) {
        if (type == EventType.DEEPLINK || type == EventType.LINK){
            String fullValue = "";
            if (params.containsKey(STRINGS[23])) {
                fullValue += params.get(STRINGS[12]);
            }
            if (STRINGS[17].equals(params.get(STRINGS[16]))) {
                if (params.containsKey(STRINGS[14])) {
                    if ((fullValue.length() > 0)) {
                        fullValue += STRINGS[19];
                    }
                    fullValue += params.get(STRINGS[24]);
                }
            } else if (STRINGS[25].equals(params.get(STRINGS[18])) && params.containsKey(STRINGS[13])) {
                if ((fullValue.length() > 0)) {
                    fullValue += STRINGS[22];
                }
                fullValue += params.get(STRINGS[11]);
            }
            if (params.containsKey(STRINGS[21])) {
                if (fullValue.length() > 0) {
                    fullValue += STRINGS[20] + params.get(STRINGS[15]) + "" ;
                } else {
                    fullValue += params.get(STRINGS[26]);
                }
            }
            return fullValue;
        }
        else {
            return value;
        }
    }

    /**
     * Only forwards to eventTracker. It counts nothing in userData and calls no tracking listener.
     */
    public void logEventWithParams(String eventName, Map<String, Object> eventDetails) {
        if (stopped) {
            return;
        }
        synchronized (this) {
            eventTracker.trackEventDetails(eventName, eventDetails);
            this.eventDispatcher.notifyEventRecorded();
        }
    }

    /**
     * Unlike recordEventCount, tracking listeners are called before the lock is taken and before
     * the count is stored.
     */
    public void incrementEventCount(String nameOfValue) {
        if (stopped) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        notifyEventTracked(nameOfValue, EventType.METRIC, params);

        synchronized (this) {
            userData.recordValue(nameOfValue, 1.0);
            eventTracker.trackEvent(nameOfValue, EventType.METRIC, params);
            this.eventDispatcher.notifyEventRecorded();
        }
    }

    /**
     * Stored as an average in userData rather than a sum, and tracked with the value as a
     * parameter.
     */
    public void recordAverageValue(String nameOfValue, double value) {
        if (stopped) {
            return;
        }
        synchronized (this) {
            userData.recordAverage(nameOfValue, value);
            Map<String, Object> params = new HashMap<>();
            params.put(STRINGS[46], value);
            eventTracker.trackEvent(nameOfValue, EventType.METRIC, params);
            notifyEventTracked(nameOfValue, EventType.METRIC, params);

            this.eventDispatcher.notifyEventRecorded();
        }
    }

    /**
     * Gathers the config, snapshot, attributes, sequence number, pending events and upload URLs
     * under the lock. The upload itself runs outside the lock, so a slow network call does not
     * block the other synchronized methods. Returns early when there is no config or no upload
     * URL.
     */
    public void uploadEvents() {
        if (stopped) {
            return;
        }

        ExperimentGroup experiment;
        ExperimentSnapshot userDataSnapshot;
        Map<String, Object> userAttributes;
        Map<String, Object> deviceAttributes;
        long sequenceNumber;
        List webEvents;
        List uploadUrls;

        synchronized (this) {
            experiment = testRunner.getCurrentConfig();
            if (experiment == null) {
                Logger.info(LOG_TAG, STRINGS[51]);
                return;
            }

            userDataSnapshot = userData.snapshot();

            userAttributes = this.attributeStore.getAllAttributes();
            deviceAttributes = this.attributeStore.getDeviceAttributes();

            sequenceNumber = this.userData.getSequenceNumber();
            webEvents = this.eventTracker.getPendingEvents();
            uploadUrls = experiment.getExperiment().getUploadUrls();
            if (uploadUrls == null || uploadUrls.size() == 0) {
                Logger.info(LOG_TAG, STRINGS[52]);
                return;
            }
        }

        HttpURLConnection responseStream = this.eventDispatcher.upload(uploadUrls, experiment, userDataSnapshot, userAttributes, deviceAttributes, sequenceNumber, webEvents, getCurrentState());
        // Only a non-null connection counts as success. userData is then reset against the
        // snapshot sent, and the sent events are handed to onUploaded with the connection.
        if (responseStream != null) {
            this.userData.reset(userDataSnapshot);
            this.eventTracker.onUploaded(webEvents, responseStream);
        }
    }

    /**
     * Sets stopped before stopping the tracker, user data and dispatcher. Guarded calls made
     * afterwards return early. Listeners are not cleared.
     */
    public synchronized void shutdown() {
        stopped = true;
        this.eventTracker.stop();
        this.userData.stop();

        this.eventDispatcher.stop();
    }

    /**
     * Returns a new empty list after shutdown or before any state exists.
     */
    public synchronized List<VisualChange> getEnrolledTests() {
        if (stopped) {
            return new ArrayList<>();
        }

        DataSet dataSet = testRunner.getCurrentState();
        if (dataSet == null) {
            return new ArrayList<>();
        }
        return dataSet.getExperiments();
    }

    public synchronized ExperimentGroup getCurrentConfig() {
        return this.testRunner.getCurrentConfig();
    }

    public synchronized void updateAttributes(final Map<String, Object> participantAttributes) {
        setAttributes(AttributeKey.USER, participantAttributes);
    }

    public synchronized Object getAttribute(AttributeKey type, String key) {
        return this.attributeStore.get(type, key);
    }

    /**
     * Wraps the single pair in a SingleAttributeMap and goes through setAttributes, so it gets the
     * same stopped check and refresh rule.
     */
    public synchronized void setAttribute(AttributeKey type, String key, final Object value) {
        final String fKey = key;
        final Object fValue = value;
        Map<String, Object> properties = new SingleAttributeMap(this, fKey, fValue);
        setAttributes(type, properties);
    }

    /**
     * Refreshes only when the store reports a change and the type is not PARTICIPATION. This keeps
     * recordEnrollment's writes from starting a refresh during a test run.
     */
    public synchronized void setAttributes(AttributeKey type, Map<String, Object> properties) {
        if (stopped) {
            return;
        }
        if (this.attributeStore.update(type, properties)) {
            if (type != AttributeKey.PARTICIPATION) {
                refreshTestsFor(STRINGS[32]);
            }
        }
    }

    public synchronized void applyAttributeType(AttributeKey type) {
        applyAttributeTypes(Arrays.asList(type));
    }

    /**
     * Applies every type first and then starts one refresh for all of them.
     */
    public synchronized void applyAttributeTypes(List<AttributeKey> types) {
        if (stopped) {
            return;
        }

        for (AttributeKey attributeType : types) {
            attributeStore.apply(attributeType);
        }
        refreshTestsFor(STRINGS[10]);
    }

    /**
     * Does nothing until testRunner has a ConfigGroup config, so attribute changes before the
     * first config only update the store.
     */
    private synchronized void refreshTestsFor(String description) {
        ExperimentGroup config = this.testRunner.getCurrentConfig();
        if (config != null && config.getExperiment() instanceof ConfigGroup) {
            NamedRunnable callback = new AttributeRefreshCallback(this, description);
            refreshTestsWithCallback(Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap(), callback);
        }
    }

    /**
     * A missing class is logged as info, a missing method as an error. If the first method is
     * found and the second is not, only attributeSetter is set, and notifyReflectionListeners then
     * stays inactive because it needs both.
     */
    private synchronized void initReflection() {
        try {
            Class<?> addons = Class.forName(STRINGS[76]);
            attributeSetter = addons.getDeclaredMethod(STRINGS[77], String.class, Map.class);
            enrolledTestsSetter = addons.getDeclaredMethod(STRINGS[73], String.class, String[].class);
            Logger.infoAlways(LOG_TAG, STRINGS[75]);
        } catch (ClassNotFoundException e) {
            Logger.infoAlways(LOG_TAG, STRINGS[72]);
        } catch (NoSuchMethodException e) {
            Logger.errorAlways(LOG_TAG, STRINGS[74]);
        }
    }

    /**
     * Both methods are invoked with a null receiver, so they are called as static methods. The
     * first gets the test's name and variant attributes. The second gets the list of tests with
     * participation taken from getTestInfoMap. Invocation failures are logged, not rethrown.
     */
    public synchronized void notifyReflectionListeners(EnrolledExperiment test) {
        try {
            if (attributeSetter != null && enrolledTestsSetter != null && reflectionEnabled) {
                String addonKey = STRINGS[54];
                String testName = test.getTestName();
                String variantName = test.getVariantName();

                Map<String, Object> attributes = new HashMap<>();
                attributes.put(STRINGS[56], test.getTestName());
                attributes.put(STRINGS[58], test.getVariantName());
                attributes.put(STRINGS[57], testName + "" + variantName);

                attributeSetter.invoke(null, addonKey, attributes);

                List<String> testsWithAttributions = new ArrayList<>();
                Map<String, ApptimizeTestInfo> testInfoMap = getTestInfoMap();
                for (String testUid : testInfoMap.keySet()) {
                    ApptimizeTestInfo currentInfo = testInfoMap.get(testUid);
                    if (currentInfo.userHasParticipated()) {
                        testsWithAttributions.add(currentInfo.getTestName() + "" + currentInfo.getEnrolledVariantName());
                    }
                }

                enrolledTestsSetter.invoke(null, addonKey, testsWithAttributions.toArray(new String[testsWithAttributions.size()]));
            }
        } catch (IllegalAccessException e) {
            Logger.errorAlways(LOG_TAG, STRINGS[53]);
        } catch (InvocationTargetException e) {
            Logger.errorAlways(LOG_TAG, STRINGS[55]);
        }
    }

    /**
     * The expiration, when present, is converted to a Date. The enrollment date comes from
     * enrollmentStore, keyed by test id. The participation count is read with the same key
     * recordEnrollment writes and defaults to 0 when missing.
     */
    private ApptimizeTestInfo createTestInfo(EnrolledExperiment test) {
        Long testId = test.getTestId();
        Date expirationDate = null;

        if (test.getExpiration() != null) {
            expirationDate = new Date(test.getExpiration());
        }

        Date enrolledDate = null;

        Map userTestsEnrollmentDates = this.enrollmentStore.getEnrollmentDates();
        if (userTestsEnrollmentDates.containsKey(testId)) {
            Long enrolledTimestamp = (Long) userTestsEnrollmentDates.get(testId);
            enrolledDate = new Date(enrolledTimestamp);
        }

        String attributeKey = "" + testId + "" + test.getVariantId();
        Integer participationCount = (Integer) this.attributeStore.get(AttributeKey.PARTICIPATION, attributeKey);

        if (participationCount == null) {
            participationCount = 0;
        }

        return new ApptimizeTestInfo(
                test.getTestName(),
                test.getRawTestId(),
                test.getLabel(),
                test.getVariantName(),
                testId,
                expirationDate,
                enrolledDate,
                enrollmentStore.getParticipation(testId),
                test.getVariantId(),
                test.getCycle(),
                participationCount,
                getUserId(),
                getApiKey());
    }

    /**
     * The cached map is returned until notifyEnrolled, notifyUnenrolled,
     * notifyExperimentsProcessed or runTestByKey clears it. Early empty results are not cached.
     * Entries are keyed by test name, so a later test with the same name replaces an earlier one.
     * Enrolled ids missing from the config are logged and skipped.
     */
    public synchronized Map<String, ApptimizeTestInfo> getTestInfoMap() {
        if (cachedTestInfo != null) {
            Logger.verbose(LOG_TAG, STRINGS[34]);
            return cachedTestInfo;
        }

        Map<String, ApptimizeTestInfo> testInfoResult = new HashMap<>();

        ExperimentGroup configGroup = this.testRunner.getCurrentConfig();
        if (configGroup == null) {
            return Collections.unmodifiableMap(testInfoResult);
        }

        ExperimentConfig experiment = configGroup.getExperiment();
        if (!(experiment instanceof ConfigGroup)) {
            return Collections.unmodifiableMap(testInfoResult);
        }
        ConfigGroup config = (ConfigGroup) experiment;
        for (Long testId : getEnrolledTestIds()) {
            EnrolledExperiment test = config.getTest(testId);
            if (test == null) {
                Logger.errorAlways(LOG_TAG, STRINGS[35] + testId + STRINGS[33]);
                continue;
            }
            ApptimizeTestInfo testInfo = createTestInfo(test);
            testInfoResult.put(test.getTestName(), testInfo);
        }

        Logger.verbose(LOG_TAG, STRINGS[36]);
        cachedTestInfo = Collections.unmodifiableMap(testInfoResult);
        return cachedTestInfo;
    }

    /**
     * Covers every test in the config, not only enrolled ones. It is rebuilt on each call and
     * never cached.
     */
    public synchronized Map<Long, Map<String, Object>> getExperimentDetails() {
        Map<Long, Map<String, Object>> testDetailsResult = new HashMap<>();

        ExperimentGroup configGroup = this.testRunner.getCurrentConfig();
        if (configGroup == null) {
            return Collections.unmodifiableMap(testDetailsResult);
        }

        ExperimentConfig experiment = configGroup.getExperiment();
        if (experiment instanceof ConfigGroup) {
            ConfigGroup config = (ConfigGroup) experiment;
            for (EnrolledExperiment test : config.getTests()) {
                Map<String, Object> details = new HashMap<>();
                details.put(STRINGS[9], test.getTestId());
                details.put(STRINGS[7], test.getVariantName());

                details.put(STRINGS[8], test.getRawTestId());
                details.put(STRINGS[6], test.getTestName());
                testDetailsResult.put(test.getTestId(), Collections.unmodifiableMap(details));
            }
        }

        return Collections.unmodifiableMap(testDetailsResult);
    }

    /**
     * Does nothing when the old and new ids are equal, including both null. Otherwise the old
     * user's tests get unenrollment notices and the id is updated in the tracker and runner.
     * User-related attribute types are reapplied, which refreshes, and the current state is
     * reconciled against a null old state.
     */
    public synchronized void setUserId(String userId) {
        if (!ObjectMapper.equalsNullSafe(this.userId, userId)) {
            unenrollOnUserChange(this.testRunner.getCurrentState());
            this.userId = userId;
            this.eventTracker.setUserId(userId);
            this.testRunner.setUserId(userId);
            applyAttributeTypes(Arrays.asList(AttributeKey.USER, AttributeKey.USER_PROFILE, AttributeKey.USER_PROPERTIES, AttributeKey.USER_GROUPS, AttributeKey.USER_SEGMENTS));
            diffStates(null, this.testRunner.getCurrentState());
        }
    }

    /**
     * Read without the lock, for example from createTestInfo.
     */
    public String getUserId() {
        return this.userId;
    }

    public String getApiKey() {
        return this.apiKey;
    }

    public synchronized void setOnExperimentRunListener(Apptimize.OnExperimentRunListener listener) {
        this.experimentRunListener = listener;
    }

    public synchronized void setOnTestRunListener(Apptimize.OnTestRunListener listener) {
        this.testRunListener = listener;
    }

    public synchronized void setOnTestEnrollmentChangedListener(Apptimize.OnTestEnrollmentChangedListener listener) {
        this.enrollmentListener = listener;
    }

    public synchronized void addOnExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        this.experimentsProcessedListeners.add(listener);
    }

    public synchronized void removeOnExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener listener){
        this.experimentsProcessedListeners.remove(listener);
    }

    final synchronized Set<Long> getEnrolledTestIds() {
        return this.testRunner.getEnrolledTestIds();
    }

    public synchronized AttributeProvider getAttributeProvider() {
        return this.attributeProvider;
    }

    public synchronized DataSet getCurrentState() {
        return this.testRunner.getCurrentState();
    }

    /**
     * Wraps the store's map in an unmodifiable view, not a copy.
     */
    public synchronized Map<String, Object> getUserAttributes() {
        Map<String, Object> out = this.attributeStore.getUserAttributes();
        return Collections.unmodifiableMap(out);
    }

    public synchronized Map<String, Object> getDeviceAttributes() {
        return this.attributeStore.getDeviceAttributes();
    }

    public synchronized Map<String, Object> getScopedAttributes(final AttributeScope scope) {
        return this.attributeStore.getScoped(scope);
    }

    public synchronized Map<String, Object> getAttributesForType(final AttributeKey attributeType) {
        return this.attributeStore.getAttributes(attributeType);
    }

    public synchronized Map<String, Boolean> getFeatureFlags() {
        Map<String, Boolean> out = this.featureFlags.getFlags();
        return Collections.unmodifiableMap(out);
    }

    public synchronized Map<String, Set<String>> getUserGroups() {
        Map<String, Set<String>> out = this.userGroups.getGroups();
        return Collections.unmodifiableMap(out);
    }

    public synchronized List<Map<String, Object>> getCustomAttributeList() {
        List<Map<String, Object>> out = this.customAttributes.getEntries();
        return Collections.unmodifiableList(out);
    }

    public static Map<String, Object> getAttributesFrom(AttributeStore store, AttributeKey type) {
        return store.getAttributes(type);
    }

    // Records a run of the enrolled test whose variant has the given id
    public void reportVariant(Long variantId) {
        // Looks for the first enrolled test with this variant id under the lock. A null variant id
        // never matches. enrollInTestById is then called outside this block because it takes the
        // lock itself.
        Long match = null;
        synchronized (this) {
            for (Long testId : getEnrolledTestIds()) {
                EnrolledExperiment test = getTestById(testId);
                if (test != null && variantId != null && variantId.longValue() == test.getVariantId()) {
                    match = testId;
                    break;
                }
            }
        }
        if (match != null) {
            enrollInTestById(match);
        }
    }

}
