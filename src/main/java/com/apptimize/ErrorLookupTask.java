/*
 * Looks up a RuntimeException by passing itself and a shared AtomicReference to an ErrorRunnable
 * on the main thread, and returns what the reference holds once runOnMainThread returns. That
 * value is null unless the runnable has stored an exception by then. The test, test name and
 * options are kept as fields for the runnable to read.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class ErrorLookupTask extends DebugFlags<RuntimeException> {
    final ApptimizeTest test;
    final String testName;
    final ApptimizeOptions options;

    ErrorLookupTask(ApptimizeTest test, String testName, ApptimizeOptions options) {
        this.test = test;
        this.testName = testName;
        this.options = options;
    }

    @Override
    public RuntimeException compute() {
        final AtomicReference<RuntimeException> result = new AtomicReference<>();
        Manager.runOnMainThread(new ErrorRunnable(this, result));
        return result.get();
    }
}
