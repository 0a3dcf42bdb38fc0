package com.apptimize;

/**
 * Completion of a single URI load asked for by another process: the loaded image is kept in the disk cache.
 */
class UriLoadCallback extends SdkMessage {
    final ImageLoader loader;

    UriLoadCallback(ImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        DiskCache.flush(loader.diskCache);
    }
}
