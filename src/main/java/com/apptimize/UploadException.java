package com.apptimize;

/** A screenshot frame could not be built for upload; the capture is retried. */
class UploadException extends Exception {
    UploadException(String message) {
        super(message);
    }

    UploadException(Throwable cause) {
        super(cause);
    }
}
