/*
 * Opens the owner's socket connection and turns each kind of failure into a listener call. A
 * refused connection, a socket error, an end of stream or a TLS error goes to onError with code 0
 * and a message from the table, most of them after a debug log. Any other exception is logged and
 * passed whole to onException.
 */
package com.apptimize;

import java.io.EOFException;
import java.net.ConnectException;
import java.net.SocketException;

import javax.net.ssl.SSLException;

class ConnectTask extends NamedRunnable {
    final SocketConnection owner;

    /**
     * Each catch uses its own indices; for example, a socket error logs entry 4 and reports entry
     * 3.
     */
    private static final String[] connectErrorMessages = new String[]{
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode("")};

    ConnectTask(final SocketConnection socketConnection) {
        owner = socketConnection;
    }

    // Reverses the XOR masking applied to the string literals.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 35;
                    break;
                default:
                    key = 69;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void run() {
        String tag = SocketConnection.LOG_TAG;
        // The outer handler also covers failures raised inside the inner handlers.
        try {
            try {
                owner.connect();
            } catch (ConnectException e) {
                owner.listener.onError(0, connectErrorMessages[1]);
            } catch (SocketException e) {
                Logger.debugLocalThrowable(tag, connectErrorMessages[4], e);
                owner.listener.onError(0, connectErrorMessages[3]);
            } catch (EOFException e) {
                Logger.debugLocal(tag, connectErrorMessages[6]);
                owner.listener.onError(0, connectErrorMessages[5]);
            } catch (SSLException sslException) {
                Logger.debugLocalThrowable(tag, connectErrorMessages[7], sslException);
                owner.listener.onError(0, connectErrorMessages[0]);
            } catch (Exception ex) {
                Logger.debugLocalThrowable(tag, connectErrorMessages[2], ex);
                owner.listener.onException(ex);
            }
        } catch (RuntimeException ex) {
            Logger.errorAlwaysLocalThrowable(tag, connectErrorMessages[8], ex);
        }
    }
}
