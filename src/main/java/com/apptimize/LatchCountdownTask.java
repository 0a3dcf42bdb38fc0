/*
 * Counts a latch down once, serialized with any other code that synchronizes on the uploader's
 * task lock.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;

class LatchCountdownTask extends SdkMessage {
    final EventUploader uploader;
    final CountDownLatch latch;

    LatchCountdownTask(
            final EventUploader uploader,
            final CountDownLatch latch) {
        this.uploader = uploader;
        this.latch = latch;
    }

    @Override
    public void run() {
        // Count down while holding the uploader's task lock
        synchronized (uploader.getTaskLock()) {
            latch.countDown();
        }
    }
}
