/*
 * Runs the callbacks queued under this runner's generation key in the loader's pendingCallbacks,
 * in list order, then forgets them.
 */
package com.apptimize;

import java.util.List;

/**
 * Runs, once, the callbacks waiting for a load request.
 */
class CallbackRunner extends SdkMessage {
    final ImageLoader loader;
    final int generation;

    CallbackRunner(ImageLoader loader, int generation) {
        this.loader = loader;
        this.generation = generation;
    }

    @Override
    public void run() {
        // Removing the list before running it means a second run finds null and does nothing, and
        // so does a generation with nothing queued.
        List<SdkMessage> callbacks = loader.pendingCallbacks.remove(generation);
        if (callbacks != null) {
            for (SdkMessage callback : callbacks) {
                callback.run();
            }
        }
    }
}
