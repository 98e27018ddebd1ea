package com.apptimize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

// The live dashboard session's listener for the visual editor. Keeps the editor's view configs
// applied: validates and applies the stored configs on the main thread when asked (refresh) and
// again after layout passes (debounced); captures the screen for the dashboard, and passes the
// editor's messages on to the live dashboard session.
class ConfigSync implements EventListener, ActivityLifecycleListener {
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
    final DashboardClient tracker;
    final ScreenCapture capture;
    final WysiwygOwner editor;
    final ExecutorService taskExecutor = ThreadPools.BACKGROUND;
    final Scheduler scheduler = new Scheduler();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LayoutListener layoutListener = new LayoutListener(this);

    // the activity tree keeps, checks and applies the configs
    ConfigSync(ActivityTracker views, ScreenCapture capture, DashboardClient tracker) {
        this.configStore = views;
        this.configValidator = views;
        this.configApplier = views;
        this.tracker = tracker;
        this.capture = capture;
        this.editor = new WysiwygOwner(this, views);
    }

    // Applies the configs now (on the main thread) and reports back once applied.
    void refresh() {
        mainHandler.post(new ConfigApplyTask(this, true));
    }

    // the SDK's own log events
    @Override
    public void onEvent(JSONObject event) {
        tracker.sendOrQueue(event);
    }

    // the dashboard asks for the current state: the configs applied again and a new capture
    @Override
    public void onRefresh() {
        refresh();
        capture.capture(capture.captureSettings);
    }

    // a capture with the dashboard's options
    @Override
    public void onPreviewMessage(JSONObject message) {
        capture.capture(message);
    }

    // view changes from the editor are applied on the activity in front
    @Override
    public void onUpdateMessage(JSONObject message) {
        editor.setWysiwygData(message);
    }

    @Override
    public void onVariantMessage(JSONObject message) {
        editor.setWysiwygData(message);
    }

    @Override
    public void onConfigMessage(JSONObject message) {
        editor.setWysiwygData(message);
    }

    @Override
    public void onResetMessage(JSONObject message) {
        editor.dispatch(message);
    }

    @Override
    public void onDataMessage(JSONObject message) {
        editor.setWysiwygData(message);
    }

    // the configs are applied again after the layout passes of the activity in front
    @Override
    public void onResumed(Activity activity) {
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onPaused(Activity activity) {
        activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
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
