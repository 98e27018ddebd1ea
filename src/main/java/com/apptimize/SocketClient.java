package com.apptimize;

// The websocket client: hands out the factory that opens its connections.
final class SocketClient {
    private final ConfigSource2 connectionFactory = new UriConnectionFactory(this);

    ConfigSource2 getConnectionFactory() {
        return connectionFactory;
    }
}
