package com.apptimize;

import java.io.IOException;
import java.io.OutputStream;

class FrameWriteTask extends SdkMessage {
    final SocketConnection outer;
    final byte val$frame[];

    @Override
    public void run() {
        try {
            synchronized (outer.writeLock) {
                if (outer.socket == null) {
                    return;
                }
                OutputStream outputstream = outer.socket.getOutputStream();
                outputstream.write(val$frame);
                outputstream.flush();
            }
        } catch (IOException ioexception) {
            outer.listener.onError(ioexception);
        } catch (RuntimeException runtimeexception) {
            outer.listener.onError(runtimeexception);
        }
    }

    FrameWriteTask(SocketConnection socketconnection, byte abyte0[]) {
        super();
        outer = socketconnection;
        val$frame = abyte0;
    }
}
