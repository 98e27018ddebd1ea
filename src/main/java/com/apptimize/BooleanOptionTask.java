/*
 * Gets a boolean by passing itself and a shared AtomicBoolean to a BooleanRunnable on the main
 * thread. It then returns the flag's value once Manager.runOnMainThread returns, which is false
 * unless the runnable has set it by then.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

final class BooleanOptionTask extends DebugFlags<Boolean> {
    final String name;
    final ApptimizeOptions options;

    BooleanOptionTask(String name, ApptimizeOptions options) {
        this.name = name;
        this.options = options;
    }

    @Override
    public Boolean compute() {
        final AtomicBoolean result = new AtomicBoolean(false);
        Manager.runOnMainThread(new BooleanRunnable(this, result));
        return result.get();
    }
}
