/*
 * A scheduler message that, when run, passes its JSON message to applyConfigChange on the
 * handler's tracker.
 */
package com.apptimize;

import org.json.JSONObject;

class ApplyConfigChangeTask extends SdkMessage {
    final MessageHandler handler;
    final JSONObject message;

    @Override
    public void run() {
        handler.tracker.applyConfigChange(message);
    }

    ApplyConfigChangeTask(MessageHandler messageHandler, JSONObject json) {
        super();
        handler = messageHandler;
        message = json;
    }
}
