/*
 * Puts off a bridge.sendMessage call for one stored Message until the task runs.
 */
package com.apptimize;

import android.os.Message;

class MessageDispatchTask extends SdkMessage {
    final ApptimizeServiceBridge bridge;
    final Message msg;

    MessageDispatchTask(
            final ApptimizeServiceBridge bridge,
            final Message msg) {
        this.bridge = bridge;
        this.msg = msg;
    }

    @Override
    public void run() {
        bridge.sendMessage(msg);
    }
}
