package com.apptimize;

import java.net.ProtocolException;

// A websocket frame that breaks the protocol; ends the connection like any other I/O failure.
class ProtocolException2 extends ProtocolException {
    ProtocolException2(String message) {
        super(message);
    }
}
