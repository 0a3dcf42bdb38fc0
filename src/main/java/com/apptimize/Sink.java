package com.apptimize;

/** The raw output side of a {@link WebSocket}: frames written here go straight to the connection. */
public interface Sink {
    void write(byte[] data);
}
