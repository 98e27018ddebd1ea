package com.apptimize;

import android.content.Context;

import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class Apptimize {
    static volatile ApptimizeCore client;
    static volatile LogInterceptor logInterceptor;
    static final String logTag = Apptimize.class.getSimpleName();

    private Apptimize() {
    }

    public interface LogInterceptor {
        boolean intercept(ApptimizeOptions.LogLevel level, String tag, String message);
    }

    public interface OnExperimentRunListener {
        void onExperimentRun(String experimentName, String variantName, boolean firstRun);
    }

    public interface OnTestRunListener {
        void onTestRun(ApptimizeTestInfo testInfo, boolean firstRun);
    }

    public interface OnTestEnrollmentChangedListener {
        void onEnrolledInTest(ApptimizeTestInfo testInfo);

        void onUnenrolledInTest(ApptimizeTestInfo testInfo, UnenrollmentReason reason);
    }

    public interface OnExperimentsProcessedListener {
        void onExperimentsProcessed();
    }

    public enum UnenrollmentReason {
        CUSTOMER_USER_ID_CHANGED, EXPERIMENT_STOPPED, EXPERIMENT_WINNER_SELECTED, OTHER, VARIANT_CHANGED
    }

    /**
     * Starts the SDK for the app with its key. Calls after the first return the running client.
     */
    public static ApptimizeCore setup(Context context, String appKey) {
        return setup(context, appKey, new ApptimizeOptions());
    }

    /**
     * Starts the SDK with options: the addresses of the results server and the dashboard among them.
     */
    public static ApptimizeCore setup(Context context, String appKey, ApptimizeOptions options) {
        return setup(context, appKey, options, new Properties());
    }

    /**
     * Starts the SDK with options and the app's properties; an unknown property key throws an ApptimizeException.
     */
    public static synchronized ApptimizeCore setup(Context context, String appKey, ApptimizeOptions options,
            Properties properties) {
        if (client != null) {
            return client;
        }
        ApptimizeCore.validateProperties(properties);
        Long uploadInterval = ApptimizeCore.getPrimaryInterval(properties);
        Context app = context.getApplicationContext();
        // Processes of one app share their state through the bound service; a single process keeps it in place
        boolean severalProcesses = DeviceInfo.hasActivityInOtherProcess(app);
        EventRouter router = new EventRouter(!severalProcesses);
        SdkComponents provider = new SdkComponents(new Dispatcher(), new SessionConfig(), router, new TimeSource());
        provider.setOptions(options);
        boolean debuggable = DeviceInfo.isDebuggable(app, provider);
        // A debuggable app downloads as a release app does: the cache's debug mode is the SDK's own debug build
        provider.setConfig(new ConfigFileCache(app, provider, false, BuildFlags.debugBuild));

        ThreadPoolExecutor databaseExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        DatabaseHolder primary = new DatabaseHolder(app, DatabaseType.PRIMARY, databaseExecutor);
        DatabaseHolder secondary = new DatabaseHolder(app, DatabaseType.SECONDARY, databaseExecutor);
        String server = options.getServerUrl();
        String userId = DeviceInfo.getUserId(app);
        AttributeStore attributes = new AttributeStore();
        RemoteConfigLoader loader = new RemoteConfigLoader(provider, appKey);
        ConfigChangeListener configListener = new ConfigChangeListener(provider, new ApiClient(), loader, appKey);

        // The activity in front and the images of visual variants, read from disk before a config is applied
        ActivityScheduler scheduler = new ActivityScheduler();
        ImageCache images = new ImageCache(app, scheduler, ThreadPools.BACKGROUND, new NetworkMonitor(app), provider);

        EventTracker eventTracker = new EventTracker(userId);
        eventTracker.setStorage(EventFlusher.start(primary, provider, BackgroundTasks.scheduler), provider.getDispatcher(), primary);
        ExperimentManager store = new ExperimentManager(new DataStore(null), eventTracker,
                new SettingsStore(primary, provider), new UserData(), attributes, new BooleanFlags(),
                new UserGroups(ThreadPools.BACKGROUND), new EnrollmentStore(),
                null, null, null, null, new AttributeProvider(attributes, app), null, appKey, userId,
                new HashMap<String, Object>(), new HashMap<String, Object>(),
                new InitParams(primary.getDatabase()), new InitParams(secondary.getDatabase()), images,
                new ResultsUploader(server == null ? null : server + "/results",
                uploadInterval == null ? 5000L : uploadInterval), app, provider, loader,
                debuggable, false, false);
        configListener.setStore(store);
        String installationId = DeviceInfo.getInstallationId(app, provider);
        DashboardClient eventSink = new DashboardClient(installationId, appKey, null,
                DeviceInfo.getAppVersionName(app), new SocketClient().getConnectionFactory(), store, configListener,
                provider, false);
        // The SDK's own error and log events go to the dashboard session, queued until it is up
        ErrorReporter.setListener(new ListenerAdapter(eventSink));
        // The visual editor: the view tree of the activity in front (a visual change shown runs its test)
        // and its captures, driven by the dashboard session
        PropertyFinder finder = new PropertyFinder();
        DrawableBinder.bindDrawable(finder, images);
        ActivityTracker views = new ActivityTracker(new NodeFactory(finder, scheduler, new Tracker() {
            @Override
            public void track(Object event) {
                if (event instanceof Long) {
                    store.enrollInTestById((Long) event);
                }
            }
        }), store, images);
        ScreenCapture capture = new ScreenCapture(eventSink.sessionManager, views, scheduler, BackgroundTasks.scheduler);
        images.setListener(capture);
        ConfigSync editor = new ConfigSync(views, capture, eventSink);
        eventSink.setListener(editor);
        ApptimizeCore core = new ApptimizeCore(store, eventSink, provider, app, appKey, primary, secondary, options,
                properties, true);
        DeveloperModeChecker developerMode = new DeveloperModeChecker(app, provider, server, appKey,
                new ApiClient(), options, properties);
        RolloutManager.init(app, installationId, new ConsentGate(true, false));

        ApptimizeInitializer initializer = ApptimizeInitializer.getInstance(app);
        initializer.addListener(scheduler);
        initializer.addListener(new ActivityHost(views));
        initializer.addListener(editor);
        ClientBase channel = severalProcesses ? new ServiceClient(router, app, initializer) : new LogSessionListener(router);
        router.setClient(channel);
        channel.sendStart();
        core.init();
        provider.start();
        client = core;
        // Developer mode: the dashboard session and its visual editor, unless the checker answers disabled
        if (!developerMode.isDisabledOrPending()) {
            eventSink.start();
        } else {
            ThreadPools.BACKGROUND.submit(new NamedRunnable() {
                @Override
                public void run() {
                    if (!developerMode.resolveDisabled()) {
                        eventSink.start();
                    }
                }
            });
        }
        configListener.onConfigChanged();
        return core;
    }

    // Stops the running client; later calls see no client and do nothing
    public static synchronized void disable() {
        ApptimizeCore current = client;
        client = null;
        if (current != null) {
            current.getRuntime().getClient().sendStop();
            current.getStore().shutdown();
            current.getEventSink().shutdown();
            current.getComponents().stop();
            current.getComponents().getDispatcher().shutdown();
            ErrorReporter.clearListener();
        }
    }

    /**
     * Sets the interceptor that the scheduled flush and variant report ask first; null clears it.
     */
    public static void setLogInterceptor(LogInterceptor interceptor) {
        logInterceptor = interceptor;
    }

    /**
     * Has the running client apply its stored experiment state again, on the SDK's worker thread.
     */
    public static void flush() {
        new ScheduleFlushTask().run();
    }

    /**
     * Has the running client report the variant with this id, on the SDK's worker thread.
     */
    public static void reportVariant(Long variantId) {
        new VariantScheduleTask(variantId).run();
    }

    static void logWarning(String message) {
        Logger.warningAlways(logTag, message);
    }

    static void onLoggingEnabled() {
        Logger.setLevel(ApptimizeOptions.LogLevel.VERBOSE);
    }
}
