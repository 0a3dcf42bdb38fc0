package com.apptimize;

import org.json.JSONObject;

class MessageDispatchTask3 extends SdkMessage {
    final MessageHandler outer;
    final JSONObject val$message;

    @Override
    public void run() {
        outer.outer.applyConfigChange(val$message);
    }

    MessageDispatchTask3(MessageHandler messagehandler, JSONObject jsonobject) {
        super();
        outer = messagehandler;
        val$message = jsonobject;
    }
}
