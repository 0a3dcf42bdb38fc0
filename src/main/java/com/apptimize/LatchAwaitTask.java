/*
 * Waits up to one second for a latch, then clears the uploader's pending latch if it still refers
 * to this one.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class LatchAwaitTask extends SdkMessage {
    final EventUploader uploader;
    final CountDownLatch latch;

    LatchAwaitTask(
            final EventUploader uploader,
            final CountDownLatch latch) {
        this.uploader = uploader;
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            uploader.assertEventThread();
            latch.await(1, TimeUnit.SECONDS);
            // compareAndSet leaves a newer latch in place, and this line also runs after a timeout
            // because await's result is not checked.
            uploader.getPendingLatch().compareAndSet(latch, null);
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the pending latch is not cleared on this path.
            Thread.currentThread().interrupt();
        }
    }
}
