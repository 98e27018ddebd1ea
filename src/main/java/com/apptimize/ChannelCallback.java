package com.apptimize;

public interface ChannelCallback {
    void onReceive(Experiment experiment, NamedRunnable namedRunnable);

    void onSend(Experiment experiment, NamedRunnable namedRunnable);
}
