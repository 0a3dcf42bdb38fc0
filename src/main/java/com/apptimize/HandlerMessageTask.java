/*
 * Routes a Message to an action on the handler's bridge by its what code; any code outside 1 to 5
 * goes back through forwardMessage unchanged.
 */
package com.apptimize;

import android.os.Message;

class HandlerMessageTask extends SdkMessage {
    final HandlerWrapper handler;
    final Message msg;

    HandlerMessageTask(
            final HandlerWrapper handler,
            final Message msg) {
        this.handler = handler;
        this.msg = msg;
    }

    @Override
    public void run() {
        int debug = SdkWorker.debug;
        // When debug is set, each case falls through into the next one listed
        switch (msg.what) {
            case 1: {
                handler.bridge.handleRecheck(msg);
                if (debug == 0) {
                    return;
                }
            }
            case 2: {
                handler.bridge.verifyEvent(msg);
                if (debug == 0) {
                    return;
                }
            }
            case 4: {
                handler.bridge.noop();
                if (debug == 0) {
                    return;
                }
            }
            case 3: {
                // Without a callback, case 3 ends the task whatever debug is, so case 5 is never
                // reached from here.
                if (handler.bridge.callback == null) {
                    return;
                }
                // A nonzero arg1 stops the callback and a zero arg1 starts it.
                if (msg.arg1 != 0) {
                    handler.bridge.callback.stop();
                    if (debug == 0) {
                        return;
                    }
                }
                handler.bridge.callback.start();
                if (debug == 0) {
                    return;
                }
            }
            case 5: {
                // The flag is set before Apptimize.disable is called.
                handler.bridge.shutdownSent = true;
                Apptimize.disable();
                if (debug == 0) {
                    return;
                }
                handler.forwardMessage(msg);
                return;
            }
            default:
                handler.forwardMessage(msg);
                return;
        }
    }
}
