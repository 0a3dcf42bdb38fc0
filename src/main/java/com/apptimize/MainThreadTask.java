package com.apptimize;

/** Runs a message posted to the main thread, logging what it throws instead of crashing the app. */
class MainThreadTask implements Runnable {
    private static final String TAG = MainThreadTask.class.getSimpleName();
    final SdkMessage message;

    MainThreadTask(SdkMessage message) {
        this.message = message;
    }

    @Override
    public void run() {
        try {
            message.run();
        } catch (Throwable t) {
            Logger.error(TAG, message, t);
        }
    }
}
