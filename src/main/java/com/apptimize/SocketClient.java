package com.apptimize;

// The websocket client: hands out the factory that opens its connections.
final class SocketClient {
    private final WebConnectionFactory connectionFactory = new UriConnectionFactory(this);

    WebConnectionFactory getConnectionFactory() {
        return connectionFactory;
    }
}
