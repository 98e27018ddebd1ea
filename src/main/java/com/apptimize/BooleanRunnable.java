/*
 * Sets the result flag from the running client's feature flags, and leaves it untouched when no
 * client is running.
 */
package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

// Reads the named feature flag of the running client on the main thread
final class BooleanRunnable extends NamedRunnable {
    final BooleanOptionTask task;
    final AtomicBoolean result;

    BooleanRunnable(BooleanOptionTask owner, AtomicBoolean result) {
        task = owner;
        this.result = result;
    }

    @Override
    public void run() {
        ApptimizeCore client = Apptimize.client;
        if (client == null) {
            Logger.warningAlways(Apptimize.logTag, task.name);
            return;
        }
        Map<String, Boolean> flags = client.getStore().getFeatureFlags();
        Boolean value = flags.get(task.name);
        // A flag that is absent or false yields false; the Boolean is unboxed only after the null
        // check.
        result.set(value != null && value);
    }
}
