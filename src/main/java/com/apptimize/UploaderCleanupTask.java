package com.apptimize;

/**
 * Sets the uploader's stopped flag after asserting that it runs on the uploader's event thread.
 */
class UploaderCleanupTask extends SdkMessage {
    final EventUploader uploader;

    UploaderCleanupTask(EventUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public void run() {
        uploader.assertEventThread();
        uploader.stopped = true;
    }
}
