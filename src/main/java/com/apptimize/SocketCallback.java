package com.apptimize;

/** Receives the events of a socket connection opened by a {@link WebSocketFactory}. */
public interface SocketCallback {
    void onOpen();

    void onMessage(String message);

    void onBinaryMessage(byte[] message);

    void onClose(int code, String reason);

    void onError(Exception ex);
}
