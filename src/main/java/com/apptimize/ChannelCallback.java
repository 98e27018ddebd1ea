/*
 * Receives notifications when an experiment config, with its named runnable, is received or sent.
 */
package com.apptimize;

public interface ChannelCallback {
    void onReceive(ExperimentConfig experiment, NamedRunnable namedRunnable);

    void onSend(ExperimentConfig experiment, NamedRunnable namedRunnable);
}
