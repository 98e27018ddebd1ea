/*
 * Holds the stored config and the user's enrolled state, choosing one variant per test from the
 * stored config or, failing that, from the init sources, and notifies state listeners of changes.
 * A refresh first hands the config to each pre-listener in turn. The state is reloaded and applied
 * only after the last pre-listener calls back. A server response is enrolled before it replaces
 * the stored config. apply swaps the state under the object's lock and calls the listeners outside
 * it, and the user id seeds the bucketing, so a new id can move the user to other variants on the
 * next load.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

// Keeps the config and the enrolled state and tells its listeners when they change
public class TestRunner {
    static final String LOG_TAG = TestRunner.class.getSimpleName();

    private final DataStore dataStore;
    private final InitParams initParams;
    private final InitParams backupInitParams;
    /**
     * Only the ChannelCallback entries of the constructor's list; refresh runs through them in
     * this order.
     */
    private final List<ChannelCallback> preListeners = new ArrayList<>();
    private final SdkComponents configProvider;
    /**
     * Copy-on-write, so apply can iterate it outside the lock while other threads add listeners.
     */
    private final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    /**
     * Seed for the variant buckets; when null, the installation id is used instead.
     */
    private String userId;
    private DataSet currentState;
    /**
     * Matched against variant ids in enroll; refresh replaces it with a copy of the caller's set.
     */
    private Set<Long> forcedTestIds = new HashSet<>();
    /**
     * Read under the lock by environment(); while it is null, enroll checks no targeting
     * conditions, so every test takes part.
     */
    private ExperimentManager owner;
    // A user id change is reported by the manager itself: the refresh that follows reports nothing of its own
    private boolean userChanged;

    public TestRunner(DataStore dataStore, InitParams initParams, InitParams backupInitParams, List<Object> preListeners,
                      ExperimentManager owner, RemoteConfigLoader sessionInfo, BooleanFlags featureFlags, String apiKey,
                      String userId, String scopeName, SdkComponents configProvider, UserGroups groupProvider) {
        this.dataStore = dataStore;
        this.initParams = initParams;
        this.backupInitParams = backupInitParams;
        // Entries of any other type are dropped without notice.
        for (Object listener : preListeners) {
            if (listener instanceof ChannelCallback) {
                this.preListeners.add((ChannelCallback) listener);
            }
        }
        this.userId = userId;
        this.configProvider = configProvider;
        // The config saved at the last download, read back through ConfigParser, is the stored one again
        DataSet cached = dataStore.getGroup() == null ? load() : null;
        if (cached != null) {
            dataStore.saveGroup(cached.getConfig());
        }
        // Forced ids come from the stored group, whether it was already there or was just saved
        // from the read-back config.
        if (dataStore.getGroup() != null) {
            forcedTestIds.addAll(dataStore.getGroup().getForcedTestIds());
        }
        // with no stored config, what was read back above is the state: no second read
        this.currentState = dataStore.getGroup() == null ? cached : load();
        // The owner's attributes decide the targeting once it is built
        this.owner = owner;
    }

    public void addStateListener(StateListener listener) {
        stateListeners.add(listener);
    }

    // The config as the user is enrolled in it: one variant of each test
    public synchronized ExperimentGroup getCurrentConfig() {
        // Falls back to the stored group when there is no state or the state carries no config.
        return currentState != null && currentState.getConfig() != null ? currentState.getConfig() : dataStore.getGroup();
    }

    public synchronized DataSet getCurrentState() {
        return currentState;
    }

    public synchronized Set<Long> getEnrolledTestIds() {
        Set<Long> ids = new HashSet<>();
        // With no state loaded yet, the result is an empty set.
        if (currentState != null) {
            for (EnrolledExperiment test : currentState.findExperiments(currentState.getIds())) {
                ids.add(test.getTestId());
            }
        }
        return ids;
    }

    public synchronized void setUserId(String userId) {
        this.userId = userId;
        // The next transition report is suppressed only when a state already exists; with no
        // state, the first load reports as usual.
        this.userChanged = currentState != null;
    }

    // Reads the enrolled state again and runs the handler once the listeners let it through
    public void refresh(final ExperimentSnapshot baseline, Set<Long> forcedTestIds, boolean initialized,
                        EventContext context, final NamedRunnable handler) {
        synchronized (this) {
            // Copied, so later changes to the caller's set don't reach enroll.
            this.forcedTestIds = new HashSet<>(forcedTestIds);
        }
        ExperimentGroup config = dataStore.getGroup();
        // With no stored config the pre-listeners still run, on an empty config, so the handler
        // can still be reached.
        passThrough(0, config == null ? new ExperimentConfig(null, 0, new ArrayList<String>()) : config.getExperiment(), new NamedRunnable() {
            @Override
            public void run() {
                // Runs only after every pre-listener has called back; if one never does, neither
                // the reload nor the handler happens.
                apply(load(), baseline);
                if (handler != null) {
                    handler.run();
                }
            }
        });
    }

    public void recordEvent(ConfigGroup experiment, String eventName, String metricValue, boolean firstEventEver,
                            ExperimentSnapshot baseline, Set<Long> forcedTestIds, boolean initialized,
                            EventContext context, NamedRunnable callback) {
        // Only the name, value and first flag are logged; the rest is a refresh with the same
        // arguments.
        Logger.debugLocal(LOG_TAG, eventName + "/" + metricValue + "/" + firstEventEver);
        refresh(baseline, forcedTestIds, initialized, context, callback);
    }

    public void recordEventWithCallback(ConfigGroup experiment, String eventName, String metricValue,
                                        ExperimentSnapshot baseline, Set<Long> forcedTestIds, boolean initialized,
                                        EventContext context, NamedRunnable callback) {
        // Passes false as the first-event flag.
        recordEvent(experiment, eventName, metricValue, false, baseline, forcedTestIds, initialized, context, callback);
    }

    // A new config from the server replaces the stored one, keeping forced tests and session;
    // one that can't be applied leaves the stored one in place
    public void processResponse(ConfigGroup response, ExperimentSnapshot baseline) {
        ExperimentGroup group;
        synchronized (this) {
            ExperimentGroup old = dataStore.getGroup();
            // The revision counts up from the stored one, e.g. stored 4 gives 5; with no stored
            // group or no revision it starts at 1.
            Long revision = old == null || old.getRevision() == null ? 1L : old.getRevision() + 1;
            // Forced ids and the session carry over from the old group; a first config starts with
            // no forced ids, a null session id and start 0.
            group = old == null
                    ? new ExperimentGroup(response, new HashSet<Long>(), revision, null, 0L)
                    : new ExperimentGroup(response, old.getForcedTestIds(), revision, old.getSessionId(), old.getSessionStart());
        }
        DataSet loaded;
        try {
            // Enrolled before anything is stored, so a config that throws here never replaces the
            // stored one.
            loaded = enroll(group, environment());
        } catch (RuntimeException e) {
            Logger.warningThrowable(LOG_TAG, String.valueOf(response.getConfigId()), e);
            return;
        }
        dataStore.saveGroup(group);
        DatabaseManager database = cacheDatabase();
        if (database != null) {
            // Written to the init source when that source is a database, the same source load
            // falls back to when the store holds no group.
            ConfigParser.writeCachedConfig(database, group);
        }
        // If enrollment gave null, the group is still stored but the state stays as it was.
        apply(loaded, baseline);
    }

    public void flush() {
        // No baseline, so at most a change in enrolled ids is reported, never onStateChanged.
        apply(load(), null);
    }

    public void resume() {
        flush();
    }

    private void passThrough(final int index, final ExperimentConfig experiment, final NamedRunnable done) {
        // Past the last pre-listener the chain ends by running done; with no pre-listeners that
        // happens at once.
        if (index >= preListeners.size()) {
            done.run();
            return;
        }
        // Each listener moves the chain on by running the continuation whenever it chooses.
        preListeners.get(index).onReceive(experiment, new NamedRunnable() {
            @Override
            public void run() {
                passThrough(index + 1, experiment, done);
            }
        });
    }

    private void apply(DataSet loaded, ExperimentSnapshot baseline) {
        DataSet old;
        boolean firstConfig;
        boolean report;
        synchronized (this) {
            // A failed load keeps the previous state and leaves the user-change flag set for the
            // next apply.
            if (loaded == null) {
                return;
            }
            old = currentState;
            currentState = loaded;
            // Read at apply time: true only if the store held no group at that moment.
            firstConfig = dataStore.getGroup() == null;
            // The flag is consumed by this apply, whether or not a transition would have been
            // reported.
            report = !userChanged;
            userChanged = false;
        }
        // Reported for the first state or a changed set of ids; a reload with the same ids stays
        // silent. Listeners run outside the lock so other threads aren't blocked on this object
        // meanwhile.
        if (report && (old == null || !old.getIds().equals(loaded.getIds()))) {
            for (StateListener listener : stateListeners) {
                listener.onTransition(old, loaded, null);
            }
        }
        // Only calls that pass a snapshot, refresh and processResponse, reach onStateChanged.
        if (baseline != null) {
            for (StateListener listener : stateListeners) {
                listener.onStateChanged(firstConfig, baseline);
            }
        }
    }

    // What the conditions are evaluated against: the owner's attributes once it is built
    private EventContext environment() {
        ExperimentManager manager;
        synchronized (this) {
            manager = owner;
        }
        // A null owner gives a null environment, which turns off the targeting check in enroll.
        return manager == null ? null : manager.createDataSnapshot();
    }

    private DataSet load() {
        // Tries the stored group first, then the primary init source, then the backup; the result
        // is null when all three give nothing.
        DataSet state = enroll(dataStore.getGroup(), environment());
        if (state == null && initParams != null && initParams.getSource() != null) {
            state = ConfigParser.load(initParams.getSource(), configProvider);
        }
        if (state == null && backupInitParams != null && backupInitParams.getSource() != null) {
            state = ConfigParser.load(backupInitParams.getSource(), configProvider);
        }
        return state;
    }

    // One variant of each test in the config: a forced variant first, else the user's stable bucket
    private synchronized DataSet enroll(ExperimentGroup group, EventContext environment) {
        if (group == null || !(group.getExperiment() instanceof ConfigGroup)) {
            return null;
        }
        // The linked map keeps tests in config order, which decides which test wins when two set
        // the same value key.
        Map<Long, List<EnrolledExperiment>> tests = new LinkedHashMap<>();
        for (EnrolledExperiment variant : ((ConfigGroup) group.getExperiment()).getTests()) {
            if (!tests.containsKey(variant.getTestId())) {
                tests.put(variant.getTestId(), new ArrayList<EnrolledExperiment>());
            }
            tests.get(variant.getTestId()).add(variant);
        }
        Set<Long> forced = new HashSet<>(forcedTestIds);
        Map<String, ExperimentValue> variants = new HashMap<>();
        Map<String, Long> testIds = new HashMap<>();
        Set<Long> variantIds = new HashSet<>();
        Set<String> names = new HashSet<>();
        JSONArray chosenTests = new JSONArray();
        String seed = userId != null ? userId : String.valueOf(InstallationId.get());
        for (Map.Entry<Long, List<EnrolledExperiment>> test : tests.entrySet()) {
            List<EnrolledExperiment> options = test.getValue();
            EnrolledExperiment chosen = null;
            // The loop has no break: if several variants of one test are forced, the last one in
            // the list wins.
            for (EnrolledExperiment option : options) {
                if (forced.contains(option.getVariantId())) {
                    chosen = option;
                }
            }
            if (chosen == null) {
                // The targeting decides who is in; a forced variant is in regardless
                List<TargetingCondition> conditions = options.get(0).getConditions(configProvider);
                // Any unmet condition skips the test entirely; with no environment the conditions
                // are not checked at all.
                if (environment != null && !TargetingCondition.filterNotMatching(conditions, environment).isEmpty()) {
                    continue;
                }
                // The bucket comes from the seed and the test id. For example, a hash of -7 with 3
                // variants gives -7 % 3 = -1, abs 1, the second variant. The same seed always
                // lands on the same variant.
                chosen = options.get(Math.abs((seed + "/" + test.getKey()).hashCode() % options.size()));
            }
            variantIds.add(chosen.getVariantId());
            chosenTests.put(chosen.toJson());
            names.add(chosen.getTestName());
            // A later test overwrites an earlier test's value, and its owning test id, for the
            // same key.
            for (Map.Entry<String, ExperimentValue> value : chosen.getValues().entrySet()) {
                variants.put(value.getKey(), value.getValue());
                testIds.put(value.getKey(), chosen.getTestId());
            }
        }
        JSONObject enrolledJson = group.getExperiment().toJson();
        // The enrolled config is the full config with its tests list cut down to the chosen
        // variants.
        JsonUtils.put(enrolledJson, ConfigGroup.KEY_TESTS, chosenTests);
        ExperimentGroup enrolled = new ExperimentGroup(ConfigGroup.fromJson(enrolledJson, configProvider),
                forced, group.getRevision(), group.getSessionId(), group.getSessionStart());
        return new DataSet(enrolled, variants, new HashMap<String, ExperimentValue>(), testIds, variantIds, names,
                enrolled.getExperiment().getVisualChanges());
    }

    private DatabaseManager cacheDatabase() {
        ConfigSource source = initParams == null ? null : initParams.getSource();
        // Only a database source can take the cached config; any other source gives null, so
        // nothing is written.
        return source instanceof DatabaseManager ? (DatabaseManager) source : null;
    }
}
