package com.apptimize;

import java.io.IOException;

/** A lock around a storage transaction: {@link #acquire()} before it, {@link #release()} after it. */
public abstract class ResourceLock {
    static final String tag = ResourceLock.class.getSimpleName();

    public void acquire() {
        onOpen();
    }

    public void release() throws IOException {
        onClose();
    }

    public void onOpen() {
    }

    public void onClose() {
    }
}
