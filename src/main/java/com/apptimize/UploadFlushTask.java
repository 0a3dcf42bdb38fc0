package com.apptimize;

/**
 * Flushes the uploader's pending events after asserting that it runs on the uploader's event
 * thread.
 */
class UploadFlushTask extends SdkMessage {
    final EventUploader uploader;

    UploadFlushTask(final EventUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public void run() {
        uploader.assertEventThread();
        uploader.flush();
    }
}
