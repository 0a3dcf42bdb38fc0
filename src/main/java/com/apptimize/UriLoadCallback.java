package com.apptimize;

/**
 * Completion of a single URI load asked for by another process: the loaded image is kept in the disk cache.
 */
class UriLoadCallback extends SdkMessage {
    final ImageLoader outer;

    UriLoadCallback(ImageLoader outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        DiskCache.flush(outer.diskCache);
    }
}
