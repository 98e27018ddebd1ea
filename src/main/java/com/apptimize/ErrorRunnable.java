/*
 * Keeps the ErrorLookupTask and a shared reference for the outcome. With a client, the client's
 * runTestByName result is stored; without one, a warning is logged and the test's baseline runs,
 * and only an exception it throws is stored.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

// Runs the code-block test on the main thread; keeps what it threw
final class ErrorRunnable extends NamedRunnable {
    final ErrorLookupTask task;
    final AtomicReference<RuntimeException> result;

    ErrorRunnable(ErrorLookupTask owner, AtomicReference<RuntimeException> result) {
        task = owner;
        this.result = result;
    }

    @Override
    public void run() {
        ApptimizeCore client = Apptimize.client;
        if (client != null) {
            result.set(client.runTestByName(task.testName, task.test));
            return;
        }
        Logger.warningAlways(Apptimize.logTag, task.testName);
        try {
            task.test.baseline();
        } catch (RuntimeException e) {
            result.set(e);
        }
    }
}
