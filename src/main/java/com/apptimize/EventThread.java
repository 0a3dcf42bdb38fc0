/*
 * Runs a Looper on its own thread for the event uploader; getLooper blocks until run has prepared
 * it, and returns null if the wait is interrupted.
 */
package com.apptimize;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;

class EventThread extends Thread {
    private Looper looper;
    private CountDownLatch readyLatch = new CountDownLatch(1);
    final EventUploader uploader;

    EventThread(EventUploader uploader) {
        this.uploader = uploader;
    }

    public Looper getLooper() {
        try {
            readyLatch.await();
        } catch(InterruptedException ex) {
            return null;
        }
        return this.looper;
    }

    @Override
    public void run() {
        Looper.prepare();

        this.looper = Looper.myLooper();
        // Counted down only after the looper field is set, so a waiter never reads null.
        readyLatch.countDown();

        Looper.loop();
    }
}
