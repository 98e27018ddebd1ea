/*
 * start hands a ConnectTask to the background pool, and connect then runs there. It opens the
 * socket, writes the HTTP upgrade, checks the server's accept value, calls onConnect and then
 * stays in codec.parse until the stream ends. send encodes through the codec and queues each frame
 * on the single writer thread. close shuts the writer down and closes the socket under lock.
 * Because connect checks the writer's state under the same lock, a close that overlaps a connect
 * still ends with the socket closed.
 */
package com.apptimize;

import android.util.Base64;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import javax.net.ssl.SSLSocketFactory;

// A websocket client connection (RFC 6455) over a plain or TLS socket. The handshake and the
// reading run on a background thread (ConnectTask), frames are written in order on a writer thread.
class SocketConnection implements WebConnection {
    static final String LOG_TAG = SocketConnection.class.getSimpleName();
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * Fixed value from RFC 6455, appended to the client key before hashing to check the server's
     * Sec-WebSocket-Accept.
     */
    private static final String ACCEPT_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    final SocketListener listener;
    /**
     * Guards socket between the connecting thread and whichever thread calls close.
     */
    final Object lock = new Object();
    /**
     * Null until connect stores the opened socket, and null again after close.
     */
    Socket socket;

    private final URI uri;
    private final List<Pair<String, String>> headers;
    private final WebSocketFrameCodec codec = new WebSocketFrameCodec(this);
    /**
     * One thread, so frames go out in the order send queued them; once shut down it rejects new
     * tasks.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor();

    SocketConnection(URI uri, SocketListener listener, List<Pair<String, String>> headers) {
        this.uri = uri;
        this.listener = listener;
        this.headers = headers;
    }

    SocketListener getListener() {
        return listener;
    }

    @Override
    public void start() {
        ThreadPools.BACKGROUND.execute(new ConnectTask(this));
    }

    @Override
    public void send(String text) {
        // The text goes to the codec as UTF-8 bytes through encodeBinary.
        sendFrame(codec.encodeBinary(text.getBytes(UTF_8)));
    }

    void sendFrame(byte[] frame) {
        // A null frame from the codec is dropped without queueing.
        if (frame == null) {
            return;
        }
        try {
            writer.execute(new FrameWriteTask(this, frame));
        } catch (RejectedExecutionException e) {
            Logger.debugLocal(LOG_TAG, "send after close");
        }
    }

    @Override
    public void close() {
        // Shutdown comes first so a connect still in progress sees it under lock and closes its
        // own socket; frames already queued may still run.
        writer.shutdown();
        synchronized (lock) {
            // Closing before connect stored a socket, or closing twice, does nothing more.
            if (socket == null) {
                return;
            }
            try {
                socket.close();
            } catch (IOException e) {
                Logger.debugLocal(LOG_TAG, "close: " + e);
            }
            socket = null;
        }
    }

    // Opens the socket, does the HTTP upgrade and reads frames until the connection ends.
    void connect() throws IOException {
        String scheme = uri.getScheme();
        boolean secure = "wss".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
        int port = uri.getPort() != -1 ? uri.getPort() : (secure ? 443 : 80);
        String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
        if (uri.getRawQuery() != null) {
            path += "?" + uri.getRawQuery();
        }
        Socket opened = secure ? SSLSocketFactory.getDefault().createSocket(uri.getHost(), port) : new Socket(uri.getHost(), port);
        synchronized (lock) {
            // close already ran while the socket was opening, so it is closed here and no
            // handshake is attempted.
            if (writer.isShutdown()) {
                opened.close();
                return;
            }
            socket = opened;
        }

        // A fresh 16-byte random nonce, Base64-encoded without line breaks, is the
        // Sec-WebSocket-Key that RFC 6455 requires.
        byte[] nonce = new byte[16];
        new SecureRandom().nextBytes(nonce);
        String key = Base64.encodeToString(nonce, Base64.NO_WRAP);
        StringBuilder request = new StringBuilder();
        request.append("GET ").append(path).append(" HTTP/1.1\r\n");
        // The port goes into Host only when the URI named one explicitly.
        request.append("Host: ").append(uri.getHost()).append(uri.getPort() != -1 ? ":" + port : "").append("\r\n");
        request.append("Upgrade: websocket\r\nConnection: Upgrade\r\n");
        request.append("Sec-WebSocket-Key: ").append(key).append("\r\nSec-WebSocket-Version: 13\r\n");
        // Extra headers are written as given, after the fixed upgrade headers.
        if (headers != null) {
            for (Pair<String, String> header : headers) {
                request.append(header.first).append(": ").append(header.second).append("\r\n");
            }
        }
        request.append("\r\n");
        OutputStream out = opened.getOutputStream();
        out.write(request.toString().getBytes(UTF_8));
        out.flush();

        // The same stream object is later handed to codec.parse, so whatever follows the blank
        // header line is read as frames.
        ReadFullyInputStream in = new ReadFullyInputStream(opened.getInputStream());
        StatusLine status = StatusLine.parse(readLine(in));
        // A null status is treated as the stream ending before any response.
        if (status == null) {
            throw new EOFException();
        }
        // Any status other than 101 Switching Protocols means the upgrade was refused.
        if (status.statusCode != 101) {
            throw new ProtocolException("upgrade refused: " + status);
        }
        String accept = null;
        String line;
        // Headers are read up to the blank line; the name is matched case-insensitively and a
        // repeated Sec-WebSocket-Accept keeps the last value.
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Sec-WebSocket-Accept")) {
                accept = line.substring(colon + 1).trim();
            }
        }
        // The stream ended before the blank line that closes the headers.
        if (line == null) {
            throw new EOFException();
        }
        // A missing header leaves accept null, which also fails this check.
        if (!expectedAccept(key).equals(accept)) {
            throw new ProtocolException("bad Sec-WebSocket-Accept");
        }
        // onConnect fires only after the accept check; parse then blocks this background thread
        // for as long as the connection lives.
        listener.onConnect();
        codec.parse(in);
    }

    /**
     * Base64 of the SHA-1 of key plus ACCEPT_GUID, the value a conforming server must echo; a
     * missing SHA-1 is wrapped as IOException so connect has a single failure type.
     */
    private static String expectedAccept(String key) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest((key + ACCEPT_GUID).getBytes(UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    // Reads one CRLF-terminated header line; null at the end of the stream.
    private static String readLine(ReadFullyInputStream in) throws IOException {
        // Bytes are collected and decoded as UTF-8 only at the newline; a trailing CR is stripped,
        // so bare-LF lines also work, and a line cut off by end of stream is discarded.
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') {
                String text = new String(line.toByteArray(), UTF_8);
                return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
            }
            line.write(b);
        }
        return null;
    }
}
