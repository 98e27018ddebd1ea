package com.apptimize;

// A connection opened by a ConfigSource2.
interface WebConnection {
    void start();

    void send(String text);

    void close();
}
