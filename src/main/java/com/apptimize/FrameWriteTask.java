/*
 * Writes one byte frame to the owner's socket and flushes it, and reports any IO or runtime
 * failure to the owner's listener.
 */
package com.apptimize;

import java.io.IOException;
import java.io.OutputStream;

class FrameWriteTask extends NamedRunnable {
    final byte[] frame;

    final SocketConnection owner;

    FrameWriteTask(SocketConnection socketConnection, byte[] data) {
        owner = socketConnection;
        frame = data;
    }

    @Override
    public void run() {
        try {
            // Holding owner.lock keeps the null check, write and flush together, so code that
            // takes the same lock cannot clear or replace the socket between them; if there is no
            // socket, the frame is not written.
            synchronized (owner.lock) {
                if (owner.socket == null) {
                    return;
                }
                OutputStream stream = owner.socket.getOutputStream();
                stream.write(frame);
                stream.flush();
            }
        } catch (IOException e) {
            owner.listener.onException(e);
        } catch (RuntimeException ex) {
            owner.listener.onException(ex);
        }
    }
}
