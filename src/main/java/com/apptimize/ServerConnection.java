/*
 * Keeps one dashboard WebSocket per connection object, with its state guarded by the object's
 * monitor. The wanted flag records whether a link is asked for, store whether a socket exists, and
 * connected whether that socket has opened. A SocketListener reports open, message, close and
 * failure events back here, and calls to the ConnectionCallback are made outside the lock.
 * Reconnecting is a separate call that schedules connect after a delay.
 */
package com.apptimize;

import android.util.Pair;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * The live link to the dashboard: a WebSocket carrying JSON text messages. On open the callback sends the handshake;
 * each message received goes to the callback; after a failure the link reconnects until it is disconnected.
 */
class ServerConnection {
    static final String LOG_TAG = ServerConnection.class.getSimpleName();
    private static final long RECONNECT_DELAY_MILLIS = 5000;

    private final String deviceId;
    private final WebSocketFactory factory;
    private final ConnectionCallback callback;
    private final SdkContext configuration;
    private WebSocket store;
    private boolean connected;
    private boolean wanted;
    private Future<?> pendingReconnect;
    private volatile String version;

    ServerConnection(String deviceId, WebSocketFactory factory, ConnectionCallback callback, SdkContext configuration) {
        this.deviceId = deviceId;
        this.factory = factory;
        this.callback = callback;
        this.configuration = configuration;
    }

    synchronized void connect() {
        wanted = true;
        // Marks the link as wanted even when nothing is opened, so a later reconnect retries; a
        // socket that is already opening or open is left alone, and nothing opens without a
        // dashboard URL.
        if (store != null || configuration.getOptions().getDashboardUrl() == null) {
            return;
        }
        List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(Pair.create("deviceId", deviceId));
        params.add(Pair.create("protocolVersion", VersionInfo.current()));
        store = factory.open(URI.create(configuration.getOptions().getDashboardUrl()), new SocketListener(this), params);
    }

    synchronized void disconnect() {
        wanted = false;
        if (pendingReconnect != null) {
            // Cancelled without interrupting; a task already running re-checks wanted and so does
            // not connect.
            pendingReconnect.cancel(false);
            pendingReconnect = null;
        }
        close();
    }

    /** Drops the link and opens a new one. */
    synchronized void reset() {
        // Both steps run under one lock, so no callback can interleave; connect sets wanted back
        // to true.
        disconnect();
        connect();
    }

    synchronized boolean isConnected() {
        return connected;
    }

    /** The protocol version the server last reported, or null. */
    String getVersion() {
        return version;
    }

    void send(JSONObject message) {
        WebSocket target;
        synchronized (this) {
            // Snapshotted under the lock and written outside it; a socket that exists but has not
            // opened yet counts as not connected, so the message is dropped.
            target = connected ? store : null;
        }
        if (target == null) {
            Logger.debug(LOG_TAG, "Not connected, message dropped");
            return;
        }
        target.write(message.toString().getBytes(Charset.forName("UTF-8")));
    }

    /**
     * Only called with the lock held.
     */
    private void close() {
        if (store != null) {
            store.close();
            store = null;
        }
        connected = false;
    }

    void onOpened() {
        synchronized (this) {
            connected = true;
        }
        callback.sendHandshake();
    }

    void onMessageReceived(String message) {
        JSONObject json;
        try {
            json = new JSONObject(message);
        } catch (JSONException e) {
            Logger.warn(LOG_TAG, "Message is not JSON: " + message, e);
            return;
        }
        String reported = json.optString("version", null);
        if (reported != null) {
            // Volatile because getVersion reads it without the lock; a message without a version
            // key keeps the last one.
            version = reported;
        }
        callback.onResponse(json);
    }

    void onBinaryMessage(byte[] message) {
        Logger.debug(LOG_TAG, "Binary message ignored, " + message.length + " bytes");
    }

    synchronized void onClosed(String reason) {
        Logger.info(LOG_TAG, "Connection closed: " + reason);
        // Leaves wanted as it is, so a later reconnect can open a new link.
        close();
    }

    void onFailure(Exception error) {
        Logger.warn(LOG_TAG, "Connection failed", error);
        synchronized (this) {
            close();
        }
        callback.onError();
    }

    /** Opens the link again after a delay, unless it was disconnected meanwhile. */
    synchronized void reconnect() {
        // At most one reconnect is pending. For example, a call at 0 s schedules connect at 5 s; a
        // second call meanwhile does nothing, and a disconnect at 2 s cancels it.
        if (!wanted || pendingReconnect != null) {
            return;
        }
        pendingReconnect = ThreadPool.scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (ServerConnection.this) {
                    // Cleared first so that a later call can schedule again.
                    pendingReconnect = null;
                    if (wanted) {
                        connect();
                    }
                }
            }
        }, RECONNECT_DELAY_MILLIS, TimeUnit.MILLISECONDS);
    }
}
