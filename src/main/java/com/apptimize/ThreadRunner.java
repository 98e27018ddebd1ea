package com.apptimize;

/** Runs a task on the calling thread so that nothing it throws escapes to the thread. */
final class ThreadRunner {
    private ThreadRunner() {
    }

    static void execute(Object tag, Runnable task) {
        try {
            task.run();
        } catch (RuntimeException t) {
            Logger.errorAlwaysThrowable(String.valueOf(tag), "Task failed: " + task, t);
        }
    }
}
