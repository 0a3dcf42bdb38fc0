package com.apptimize;

/** The raw output side of a {@link ByteStore}: frames written here go straight to the connection. */
public interface Sink {
    void write(byte[] data);
}
