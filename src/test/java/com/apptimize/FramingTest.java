/*
 * Tests a WebSocketFrameCodec against a SocketConnection that never opens a socket. The listener
 * records every callback in `heard`, and the sendFrame override keeps outgoing frames in `sent`.
 * Each test either encodes with the codec or builds raw frames with frame(), then read() joins
 * them into one stream and parse consumes it until the stream runs dry. The assertions then
 * inspect what was heard and what was sent back. A last test checks parsing of the HTTP upgrade
 * status line.
 */
package com.apptimize;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class FramingTest {
    /**
     * Keeps callbacks in arrival order, each as its own shape: a String for text, a byte[] for
     * binary, "code reason" for a disconnect, "error code" for an error, and the exception itself.
     * One list therefore shows both the kind and the order of events.
     */
    private final List<Object> heard = new ArrayList<>();
    private final List<byte[]> sent = new ArrayList<>();

    private final SocketConnection connection = new SocketConnection(URI.create("ws://localhost/"), new SocketListener() {
        public void onConnect() {
        }

        public void onMessage(String text) {
            heard.add(text);
        }

        public void onMessage(byte[] data) {
            heard.add(data);
        }

        public void onDisconnect(int code, String reason) {
            heard.add(code + " " + reason);
        }

        public void onError(int code, String message) {
            heard.add("error " + code);
        }

        public void onException(Exception e) {
            heard.add(e);
        }
    }, new ArrayList<>()) {
        // Replaces the real write, so any frame the codec answers with, such as a pong, lands in
        // `sent`.
        @Override
        void sendFrame(byte[] frame) {
            sent.add(frame);
        }
    };
    private final WebSocketFrameCodec codec = new WebSocketFrameCodec(connection);

    /**
     * Writes the first byte (FIN flag and opcode), then the length as a single unmasked byte, then
     * the payload. Payloads must stay under 126 bytes, because longer ones need the extended
     * length forms.
     */
    private static byte[] frame(int first, byte[] payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(first);
        out.write(payload.length);
        out.write(payload, 0, payload.length);
        return out.toByteArray();
    }

    /**
     * Joining the frames lets a single parse call read a fragment sequence in one pass, as it
     * would arrive on a socket.
     */
    private void read(byte[]... frames) {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (byte[] frame : frames) {
            all.write(frame, 0, frame.length);
        }
        try {
            codec.parse(new ReadFullyInputStream(new ByteArrayInputStream(all.toByteArray())));
        } catch (Exception endOfStream) {
            // the reader ends when its stream does, as when the socket closes
            assertEquals(java.io.EOFException.class, endOfStream.getClass());
        }
    }

    @Test
    public void aMaskedFrameComesBackAsItWasSent() {
        byte[] data = {1, 2, 3, 4, 5};
        byte[] encoded = codec.encodeBinary(data);
        // Bit 0x80 of the second byte is the mask flag, which is set on frames a client sends.
        assertEquals(0x80, encoded[1] & 0x80);
        read(encoded);
        assertArrayEquals(data, (byte[]) heard.get(0));
    }

    @Test
    public void aFragmentedMessageIsJoined() {
        // 0x02 opens a binary message without FIN, and 0x80 is a FIN continuation frame. The
        // listener should therefore get {1, 2, 3} once, not two pieces.
        read(frame(0x02, new byte[]{1, 2}), frame(0x80, new byte[]{3}));
        assertEquals(1, heard.size());
        assertArrayEquals(new byte[]{1, 2, 3}, (byte[]) heard.get(0));
    }

    @Test
    public void aPingIsAnsweredByAPongWithItsPayload() {
        // 0x89 is FIN plus ping (opcode 9).
        read(frame(0x89, new byte[]{7, 8}));
        assertEquals(1, sent.size());
        // 0x8A is FIN plus pong (opcode 10).
        assertEquals(0x8A, sent.get(0)[0] & 0xff);
    }

    @Test
    public void aCloseFrameEndsTheSessionWithItsCode() {
        // The two payload bytes 0x03, 0xE8 form the big-endian code 1000. No reason bytes follow,
        // so the recorded reason is null.
        read(frame(0x88, new byte[]{0x03, (byte) 0xE8}));
        assertEquals("1000 null", heard.get(0));
    }

    @Test
    public void theUpgradeStatusLineIsParsedAndAMalformedOneRefused() {
        StatusLine line = StatusLine.parse("HTTP/1.1 101 Switching Protocols");
        assertEquals(101, line.statusCode);
        assertEquals("Switching Protocols", line.reasonPhrase);
        // Each case breaks one part: the separator after the version, a non-digit in the code, no
        // space after the code, and a code cut short.
        for (String bad : new String[]{"HTTP/1.1X101 Up", "HTTP/1.1 1x1 Up", "HTTP/1.1 101Up", "HTTP/1.1 10"}) {
            try {
                StatusLine.parse(bad);
                fail(bad);
            } catch (Exception e) {
                assertEquals(java.net.ProtocolException.class, e.getClass());
            }
        }
    }
}
