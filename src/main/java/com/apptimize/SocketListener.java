package com.apptimize;

// Told what happens on a websocket connection; called on the connection's reader and writer threads.
interface SocketListener {
    void onConnect();

    void onMessage(String text);

    void onMessage(byte[] data);

    void onDisconnect(int code, String reason);

    void onError(int code, String message);

    void onException(Exception e);
}
