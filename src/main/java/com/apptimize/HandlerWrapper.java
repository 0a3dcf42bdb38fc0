package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Receives the sync service's replies on the bridge's looper thread and handles each before the message is recycled. */
final class HandlerWrapper extends Handler {
    final ApptimizeServiceBridge bridge;

    HandlerWrapper(ApptimizeServiceBridge bridge, Looper looper) {
        super(looper);
        this.bridge = bridge;
    }

    @Override
    public void handleMessage(Message msg) {
        new HandlerMessageTask(this, msg).run();
    }

    void forwardMessage(Message msg) {
        super.handleMessage(msg);
    }
}
