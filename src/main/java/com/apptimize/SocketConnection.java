/*
 * Runs a WebSocket client over a raw Socket. The reader thread connects, sends the HTTP upgrade,
 * verifies the accept hash, then decodes frames into listener callbacks. All outgoing frames,
 * including the reader's pong and close replies, are posted to one HandlerThread, so they leave in
 * posting order. The closed flag and writeLock handle a close that comes while a connect is still
 * in progress.
 */
package com.apptimize;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

/**
 * A WebSocket client (RFC 6455) over a plain or TLS socket. A reader thread does the HTTP upgrade and reads frames;
 * frames are written, and the socket closed, by tasks on one writer thread.
 */
class SocketConnection implements WebSocket {
    static final String LOG_TAG = SocketConnection.class.getSimpleName();
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final SecureRandom random = new SecureRandom();

    /** Opens WebSocket connections, with the given pairs added to the query. */
    static final WebSocketFactory FACTORY = new WebSocketFactory() {
        @Override
        public WebSocket open(URI uri, SocketCallback callback, List<Pair<String, String>> queryParams) {
            StringBuilder query = new StringBuilder(uri.getRawQuery() == null ? "" : uri.getRawQuery());
            for (Pair<String, String> param : queryParams) {
                query.append(query.length() == 0 ? "" : "&").append(android.net.Uri.encode(param.first))
                        .append('=').append(android.net.Uri.encode(param.second));
            }
            // The old query is cut at the first '?' before the rebuilt one is appended, so it is
            // not duplicated.
            String base = uri.toString();
            int cut = base.indexOf('?');
            URI full = URI.create((cut < 0 ? base : base.substring(0, cut)) + (query.length() == 0 ? "" : "?" + query));
            SocketConnection connection = new SocketConnection(full, callback);
            // open only starts the reader thread, so the connection is returned before the
            // handshake ends; onOpen signals readiness.
            connection.open();
            return connection;
        }
    };

    final Object writeLock = new Object();
    final SocketCallback listener;
    volatile Socket socket;
    private volatile boolean closed;
    private final URI uri;
    private final HandlerThread writerThread = new HandlerThread(LOG_TAG);
    private final Handler writer;

    SocketConnection(URI uri, SocketCallback listener) {
        this.uri = uri;
        this.listener = listener;
        writerThread.start();
        writer = new Handler(writerThread.getLooper());
    }

    @Override
    public void open() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop();
            }
        }, LOG_TAG).start();
    }

    @Override
    public void close() {
        // closed is set first so a reader still connecting closes its new socket and suppresses
        // onError. quitSafely lets frames already posted, and the close task, run before the
        // thread ends.
        closed = true;
        writer.post(new SocketCloseTask(this));
        writerThread.quitSafely();
    }

    /** Sends the data as one text frame. */
    @Override
    public void write(byte[] data) {
        writeDirect(frame(1, data));
    }

    @Override
    public void writeDirect(byte[] frame) {
        // Expects a fully built frame. After close the post may be ignored, since the looper has
        // quit.
        writer.post(new FrameWriteTask(this, frame));
    }

    @Override
    public Sink getSink() {
        return new Sink() {
            @Override
            public void write(byte[] data) {
                writeDirect(data);
            }
        };
    }

    private void readLoop() {
        try {
            // https also counts as secure. Without an explicit port, 443 or 80 is used.
            boolean secure = "wss".equals(uri.getScheme()) || "https".equals(uri.getScheme());
            int port = uri.getPort() != -1 ? uri.getPort() : secure ? 443 : 80;
            Socket s = secure ? SSLSocketFactory.getDefault().createSocket(uri.getHost(), port)
                    : new Socket(uri.getHost(), port);
            // Checking under writeLock means a close() that ran during connect leads to closing
            // the fresh socket instead of publishing it.
            synchronized (writeLock) {
                if (closed) {
                    s.close();
                    return;
                }
                socket = s;
            }
            // A random 16-byte key, Base64-encoded, that the server must hash back in
            // Sec-WebSocket-Accept.
            String key = Base64.encode(randomBytes(16));
            String path = (uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath())
                    + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
            OutputStream out = s.getOutputStream();
            out.write(("GET " + path + " HTTP/1.1\r\nHost: " + uri.getHost() + (uri.getPort() != -1 ? ":" + port : "")
                    + "\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Key: " + key
                    + "\r\nSec-WebSocket-Version: 13\r\n\r\n").getBytes(UTF8));
            out.flush();
            DataInputStream in = new DataInputStream(s.getInputStream());
            StatusLine status = StatusLine.parse(readLine(in));
            // Any status other than 101, or an unparseable status line, ends the connection
            // through onError.
            if (status == null || status.statusCode != 101) {
                throw new PayloadException("Upgrade refused: " + status);
            }
            String accept = null;
            // Headers are read up to the blank line. Only Sec-WebSocket-Accept is kept, matched
            // case-insensitively, and the last one wins.
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Sec-WebSocket-Accept")) {
                    accept = line.substring(colon + 1).trim();
                }
            }
            // The expected value is Base64(SHA-1(key + the RFC 6455 GUID)). A missing or different
            // header throws.
            byte[] digest = MessageDigest.getInstance("SHA-1")
                    .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(UTF8));
            if (!Base64.encode(digest).equals(accept)) {
                throw new PayloadException("Bad Sec-WebSocket-Accept");
            }
            listener.onOpen();
            readFrames(in);
        } catch (Exception e) {
            // Errors after close() are not reported, because closing the socket makes the blocked
            // read fail.
            if (!closed) {
                listener.onError(e);
            }
        }
    }

    private void readFrames(DataInputStream in) throws IOException {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        int messageOpcode = 0;
        while (true) {
            int b0 = in.readUnsignedByte();
            int b1 = in.readUnsignedByte();
            // The low nibble of byte 0 is the opcode and its top bit is FIN. Byte 1's top bit
            // flags a mask, and its low seven bits give the length, where 126 or 127 means a
            // 16-bit or 64-bit length follows.
            int opcode = b0 & 0x0F;
            long length = b1 & 0x7F;
            if (length == 126) {
                length = in.readUnsignedShort();
            } else if (length == 127) {
                length = in.readLong();
            }
            // Lengths outside 0..Integer.MAX_VALUE are refused because the payload is read into a
            // single array.
            if (length < 0 || length > Integer.MAX_VALUE) {
                throw new PayloadException("Frame too long: " + length);
            }
            byte[] mask = null;
            if ((b1 & 0x80) != 0) {
                mask = new byte[4];
                in.readFully(mask);
            }
            byte[] payload = new byte[(int) length];
            in.readFully(payload);
            if (mask != null) {
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i % 4];
                }
            }
            if (opcode == 8) {
                // A close with no code reports 1005. The reason is any UTF-8 text after the two
                // code bytes. The echoed reply is queued before close(), so it is written before
                // the writer quits.
                int code = payload.length >= 2 ? ((payload[0] & 0xFF) << 8) | (payload[1] & 0xFF) : 1005;
                String reason = payload.length > 2 ? new String(payload, 2, payload.length - 2, UTF8) : "";
                writeDirect(frame(8, payload.length >= 2 ? new byte[] {payload[0], payload[1]} : new byte[0]));
                close();
                listener.onClose(code, reason);
                return;
            } else if (opcode == 9) {
                // A ping is answered with a pong (opcode 10) carrying the same payload.
                writeDirect(frame(10, payload));
                continue;
            } else if (opcode == 10) {
                continue;
            } else if (opcode == 1 || opcode == 2) {
                // A text or binary frame starts a new message, and continuation frames (opcode 0)
                // append to it.
                messageOpcode = opcode;
                message.reset();
            } else if (opcode != 0) {
                throw new PayloadException("Unknown opcode " + opcode);
            }
            message.write(payload);
            // The message is delivered only on FIN, as text or binary according to its first
            // frame's opcode. The buffer is cleared by the next start frame.
            if ((b0 & 0x80) != 0) {
                if (messageOpcode == 1) {
                    listener.onMessage(new String(message.toByteArray(), UTF8));
                } else {
                    listener.onBinaryMessage(message.toByteArray());
                }
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c == -1) {
                throw new PayloadException("Connection closed during upgrade");
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    /** A final, masked client frame. */
    static byte[] frame(int opcode, byte[] data) {
        // Client frames always set FIN and the mask bit. For example, a 300-byte text frame starts
        // 0x81, 0xFE, 0x01, 0x2C (a 16-bit length).
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length + 14);
        out.write(0x80 | opcode);
        if (data.length < 126) {
            out.write(0x80 | data.length);
        } else if (data.length <= 0xFFFF) {
            out.write(0x80 | 126);
            out.write(data.length >>> 8);
            out.write(data.length);
        } else {
            out.write(0x80 | 127);
            for (int shift = 56; shift >= 0; shift -= 8) {
                out.write((int) ((long) data.length >>> shift));
            }
        }
        // A fresh random mask for each frame; every payload byte is XORed with mask[i % 4].
        byte[] mask = randomBytes(4);
        out.write(mask, 0, 4);
        for (int i = 0; i < data.length; i++) {
            out.write(data[i] ^ mask[i % 4]);
        }
        return out.toByteArray();
    }

    private static byte[] randomBytes(int count) {
        byte[] bytes = new byte[count];
        random.nextBytes(bytes);
        return bytes;
    }
}
