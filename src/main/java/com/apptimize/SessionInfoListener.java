/*
 * A channel callback that always continues the chain by running next; on receive it first flushes
 * the loader when one is set, and sends pass straight through.
 */
package com.apptimize;

// Before a config is applied, brings pending remote settings in
final class SessionInfoListener implements ChannelCallback {
    private final RemoteConfigLoader loader;

    SessionInfoListener(RemoteConfigLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onReceive(ExperimentConfig experiment, NamedRunnable next) {
        if (loader != null) {
            loader.flushPending();
        }
        next.run();
    }

    @Override
    public void onSend(ExperimentConfig experiment, NamedRunnable next) {
        next.run();
    }
}
