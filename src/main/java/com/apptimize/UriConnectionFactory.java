/*
 * Factory that opens a new SocketConnection on every call from the given URI, listener and header
 * pairs.
 */
package com.apptimize;

import android.util.Pair;

import java.net.URI;
import java.util.List;

class UriConnectionFactory implements WebConnectionFactory {
    final SocketClient outer;

    UriConnectionFactory(SocketClient wsClient) {
        this.outer = wsClient;
    }

    @Override
    public WebConnection open(URI uri, SocketListener listener, List<Pair<String, String>> headers) {
        return new SocketConnection(uri, listener, headers);
    }
}
