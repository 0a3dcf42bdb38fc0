package com.apptimize;

import android.os.Message;

class MessageDispatchTask2 extends SdkMessage {
    final Message msg;
    final ApptimizeServiceBridge owner;

    MessageDispatchTask2(ApptimizeServiceBridge apptimizeServiceBridge, Message message) {
        this.owner = apptimizeServiceBridge;
        this.msg = message;
    }

    @Override
    public void run() {
        this.owner.sendMessage(this.msg);
    }
}
