package com.apptimize;

import android.os.Message;

class MessageRetryTask extends SdkMessage {
    final ApptimizeServiceBridge bridge;
    final Message msg;

    MessageRetryTask(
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
