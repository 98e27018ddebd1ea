package com.apptimize;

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

    // Stops the running client; later calls see no client and do nothing
    static void disable() {
        ApptimizeCore current = client;
        client = null;
        if (current != null) {
            current.getStore().shutdown();
        }
    }

    static void logWarning(String message) {
        Logger.warningAlways(logTag, message);
    }

    static void onLoggingEnabled() {
        Logger.setLevel(ApptimizeOptions.LogLevel.VERBOSE);
    }
}
