package com.apptimize;

public interface SessionListener {
    void onFlush();

    // This process became the single leader
    void onChanged();

    // Another process leads
    void onUnchanged();
}
