package com.apptimize;

// A connection opened by a WebConnectionFactory.
interface WebConnection {
    void start();

    void send(String text);

    void close();
}
