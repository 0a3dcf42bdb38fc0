/*
 * Socket contract: open, close, two byte write calls and a Sink getter.
 */
package com.apptimize;

public interface WebSocket {
    void open();
    void close();
    void write(byte[] data);

    void writeDirect(byte[] data);
    Sink getSink();
}
