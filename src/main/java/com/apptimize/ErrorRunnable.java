package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

// Runs the code-block test on the main thread; keeps what it threw
final class ErrorRunnable extends NamedRunnable {
    final ErrorLookupTask this$0;
    final AtomicReference<RuntimeException> result;

    ErrorRunnable(ErrorLookupTask owner, AtomicReference<RuntimeException> result) {
        this$0 = owner;
        this.result = result;
    }

    @Override
    public void run() {
        ApptimizeCore client = Apptimize.client;
        if (client != null) {
            result.set(client.runTestByName(this$0.testName, this$0.test));
            return;
        }
        Logger.warningAlways(Apptimize.logTag, this$0.testName);
        try {
            this$0.test.baseline();
        } catch (RuntimeException e) {
            result.set(e);
        }
    }
}
