/*
 * Message that fetches one URI into the file cache by calling FileCacheManager.fetch with the
 * manager, the URI and the generation number given at construction.
 */
package com.apptimize;

import java.net.URI;

class UriBatchTask extends SdkMessage {
    final FileCacheManager manager;
    final URI uri;
    final int generation;

    @Override
    public void run() {
        FileCacheManager.fetch(manager, uri, generation);
    }

    UriBatchTask(FileCacheManager cacheManager, URI imageUri, int requestGeneration) {
        super();
        manager = cacheManager;
        uri = imageUri;
        generation = requestGeneration;
    }
}
