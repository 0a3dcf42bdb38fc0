package com.apptimize;

import android.os.Message;

class MessageReplayTask extends SdkMessage {
    final Message msg;
    final ApptimizeServiceBridge owner;

    MessageReplayTask(ApptimizeServiceBridge apptimizeServiceBridge, Message message) {
        this.owner = apptimizeServiceBridge;
        this.msg = message;
    }

    @Override
    public void run() {
        this.owner.sendMessage(this.msg);
    }
}
