package com.apptimize;

import java.util.List;

/**
 * Runs, once, the callbacks waiting for a load request.
 */
class CallbackRunner extends SdkMessage {
    final ImageLoader outer;
    final int generation;

    CallbackRunner(ImageLoader outer, int generation) {
        this.outer = outer;
        this.generation = generation;
    }

    @Override
    public void run() {
        List<SdkMessage> callbacks = outer.pendingCallbacks.remove(generation);
        if (callbacks != null) {
            for (SdkMessage callback : callbacks) {
                callback.run();
            }
        }
    }
}
