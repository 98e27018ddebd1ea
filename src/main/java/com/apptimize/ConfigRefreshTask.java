/*
 * Runnable that calls refresh on the owning ConfigSync when executed.
 */
package com.apptimize;

class ConfigRefreshTask extends NamedRunnable {
    final ConfigSync owner;

    ConfigRefreshTask(final ConfigSync configSync) {
        owner = configSync;
    }

    @Override
    public void run() {
        owner.refresh();
    }
}
