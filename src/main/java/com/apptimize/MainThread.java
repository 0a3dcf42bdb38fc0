package com.apptimize;

import android.os.Handler;

import java.util.concurrent.CountDownLatch;

/**
 * Runs tasks on the Android main thread.
 */
final class MainThread {
    private MainThread() {
    }

    static void post(Runnable task) {
        ContextUtils.mainHandler.post(task);
    }

    /** Runs the task on the main thread and returns once it is done; on the main thread it runs at once. */
    static void runAndWait(final Runnable task) {
        if (ContextUtils.isOnMainThread()) {
            task.run();
            return;
        }
        postAndWait(ContextUtils.mainHandler, task);
    }

    /** Posts the task to the handler's thread and returns once it is done. */
    static void postAndWait(Handler handler, final Runnable task) {
        final CountDownLatch done = new CountDownLatch(1);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    done.countDown();
                }
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static void run(Runnable task) {
        runAndWait(task);
    }
}
