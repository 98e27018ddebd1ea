package com.apptimize;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

// Keeps the config and the enrolled state and tells its listeners when they change
public class TestRunner {
    static final String LOG_TAG = TestRunner.class.getSimpleName();

    private final DataStore dataStore;
    private final InitParams initParams;
    private final InitParams backupInitParams;
    private final List<ChannelCallback> preListeners = new ArrayList<>();
    private final ConfigProvider2 configProvider;
    private final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private String userId;
    private DataSet currentState;

    public TestRunner(DataStore dataStore, InitParams initParams, InitParams backupInitParams, List<Object> preListeners,
                      ExperimentManager owner, RemoteConfigLoader sessionInfo, BooleanFlags featureFlags, String apiKey,
                      String userId, String scopeName, ConfigProvider2 configProvider, UserGroups groupProvider) {
        this.dataStore = dataStore;
        this.initParams = initParams;
        this.backupInitParams = backupInitParams;
        for (Object listener : preListeners) {
            if (listener instanceof ChannelCallback) {
                this.preListeners.add((ChannelCallback) listener);
            }
        }
        this.userId = userId;
        this.configProvider = configProvider;
        this.currentState = load();
    }

    public void addStateListener(StateListener listener) {
        stateListeners.add(listener);
    }

    public synchronized ExperimentGroup getCurrentConfig() {
        return dataStore.getGroup();
    }

    public synchronized DataSet getCurrentState() {
        return currentState;
    }

    public synchronized Set<Long> getEnrolledTestIds() {
        Set<Long> ids = new HashSet<>();
        if (currentState != null) {
            for (EnrolledExperiment test : currentState.findExperiments(currentState.getIds())) {
                ids.add(test.getTestId());
            }
        }
        return ids;
    }

    public synchronized void setUserId(String userId) {
        this.userId = userId;
    }

    // Reads the enrolled state again and runs the handler once the listeners let it through
    public void refresh(final ExperimentSnapshot baseline, Set<Long> forcedTestIds, boolean initialized,
                        EventContext context, final NamedRunnable handler) {
        ExperimentGroup config = getCurrentConfig();
        passThrough(0, config == null ? null : config.getExperiment(), new NamedRunnable() {
            @Override
            public void run() {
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
        Logger.debugLocal(LOG_TAG, eventName + "/" + metricValue + "/" + firstEventEver);
        refresh(baseline, forcedTestIds, initialized, context, callback);
    }

    public void recordEventWithCallback(ConfigGroup experiment, String eventName, String metricValue,
                                        ExperimentSnapshot baseline, Set<Long> forcedTestIds, boolean initialized,
                                        EventContext context, NamedRunnable callback) {
        recordEvent(experiment, eventName, metricValue, false, baseline, forcedTestIds, initialized, context, callback);
    }

    // A new config from the server replaces the stored one, keeping forced tests and session
    public void processResponse(ConfigGroup response) {
        synchronized (this) {
            ExperimentGroup old = dataStore.getGroup();
            Long revision = old == null || old.getRevision() == null ? 1L : old.getRevision() + 1;
            dataStore.saveGroup(old == null
                    ? new ExperimentGroup(response, new HashSet<Long>(), revision, null, 0L)
                    : new ExperimentGroup(response, old.getForcedTestIds(), revision, old.getSessionId(), old.getSessionStart()));
        }
        apply(load(), null);
    }

    public void flush() {
        apply(load(), null);
    }

    public void resume() {
        flush();
    }

    private void passThrough(final int index, final Experiment experiment, final NamedRunnable done) {
        if (index >= preListeners.size()) {
            done.run();
            return;
        }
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
        synchronized (this) {
            if (loaded == null) {
                return;
            }
            old = currentState;
            currentState = loaded;
            firstConfig = dataStore.getGroup() == null;
        }
        if (old == null || !old.getIds().equals(loaded.getIds())) {
            for (StateListener listener : stateListeners) {
                listener.onTransition(old, loaded, null);
            }
        }
        if (baseline != null) {
            for (StateListener listener : stateListeners) {
                listener.onStateChanged(firstConfig, baseline);
            }
        }
    }

    private DataSet load() {
        DataSet state = null;
        if (initParams != null && initParams.getSource() != null) {
            state = ConfigParser.load(initParams.getSource(), configProvider);
        }
        if (state == null && backupInitParams != null && backupInitParams.getSource() != null) {
            state = ConfigParser.load(backupInitParams.getSource(), configProvider);
        }
        return state;
    }
}
