/*
 * Writes one byte frame to a shared socket connection; the connection's write lock keeps it from
 * interleaving with other writers.
 */
package com.apptimize;

import java.io.IOException;
import java.io.OutputStream;

class FrameWriteTask extends SdkMessage {
    final SocketConnection connection;
    final byte frame[];

    @Override
    public void run() {
        try {
            synchronized (connection.writeLock) {
                // With no socket, the frame is dropped and no error is reported.
                if (connection.socket == null) {
                    return;
                }
                OutputStream outputstream = connection.socket.getOutputStream();
                outputstream.write(frame);
                // Flushing pushes the frame out before the lock is released.
                outputstream.flush();
            }
        } catch (IOException ioexception) {
            // Write failures, including runtime ones, go to the connection's listener instead of
            // escaping run.
            connection.listener.onError(ioexception);
        } catch (RuntimeException runtimeexception) {
            connection.listener.onError(runtimeexception);
        }
    }

    FrameWriteTask(SocketConnection socketConnection, byte data[]) {
        super();
        connection = socketConnection;
        frame = data;
    }
}
