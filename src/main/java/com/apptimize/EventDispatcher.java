package com.apptimize;

/**
 * Passes activity lifecycle events to listeners, and runs the reports and updates that parts of the SDK hand it.
 */
public interface EventDispatcher {
    void addListener(ActivityLifecycleListener listener);

    void dispatchEvent(Event event);

    // Runs the report for the code now
    default void dispatch(ErrorCode code, NamedRunnable task) {
        task.run();
    }

    // Runs the task later, off the caller's thread
    default void enqueue(ErrorCode code, NamedRunnable task) {
        ThreadPools.BACKGROUND.submit(task);
    }
}
