package com.apptimize;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

// Keeps the visual editor's view configs applied: validates and applies the stored configs on the
// main thread when asked (refresh) and again after layout passes (debounced), and passes the
// editor's messages on to the live dashboard session.
class ConfigSync {
    static final String LOG_TAG = ConfigSync.class.getSimpleName();
    static final long LAYOUT_DELAY_MS = 100;

    interface ConfigStore {
        JSONArray getConfigs();
    }

    interface ConfigValidator {
        boolean validate(JSONArray configs);
    }

    interface ConfigApplier {
        void apply(JSONArray configs);
    }

    final ConfigStore configStore;
    final ConfigValidator configValidator;
    final ConfigApplier configApplier;
    final EventTracker2 tracker;
    final ExecutorService taskExecutor = ThreadPools.BACKGROUND;
    final Scheduler scheduler = new Scheduler();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    ConfigSync(ConfigStore configStore, ConfigValidator configValidator, ConfigApplier configApplier, EventTracker2 tracker) {
        this.configStore = configStore;
        this.configValidator = configValidator;
        this.configApplier = configApplier;
        this.tracker = tracker;
    }

    // Applies the configs now (on the main thread) and reports back once applied.
    void refresh() {
        mainHandler.post(new ConfigApplyTask(this, true));
    }

    static void dispatchMessage(ConfigSync sync, JSONObject message) {
        sync.tracker.sendOrQueue(message);
    }

    // Re-applies the configs once layout has settled; a new layout pass pushes the run back.
    class Scheduler {
        private ConfigApplyTask pending;

        synchronized void schedule() {
            if (pending != null) {
                mainHandler.removeCallbacks(pending);
            }
            pending = new ConfigApplyTask(ConfigSync.this, false);
            mainHandler.postDelayed(pending, LAYOUT_DELAY_MS);
        }
    }
}
