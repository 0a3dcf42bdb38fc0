package com.apptimize;

import android.os.Message;

class MessageForwardTask extends SdkMessage {
    final ApptimizeServiceBridge bridge;
    final Message msg;

    MessageForwardTask(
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
