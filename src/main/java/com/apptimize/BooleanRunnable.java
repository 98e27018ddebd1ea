package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

// Reads the named feature flag of the running client on the main thread
final class BooleanRunnable extends NamedRunnable {
    final BooleanOptionTask this$0;
    final AtomicBoolean result;

    BooleanRunnable(BooleanOptionTask owner, AtomicBoolean result) {
        this$0 = owner;
        this.result = result;
    }

    @Override
    public void run() {
        ApptimizeCore client = Apptimize.client;
        if (client == null) {
            Logger.warningAlways(Apptimize.logTag, this$0.name);
            return;
        }
        Map<String, Boolean> flags = client.getStore().getFeatureFlags();
        Boolean value = flags.get(this$0.name);
        result.set(value != null && value);
    }
}
