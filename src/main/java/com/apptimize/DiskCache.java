package com.apptimize;

import java.net.URI;
import java.util.HashSet;
import java.util.Set;

/**
 * Writes downloaded images to the cache and remembers which URIs are in use, so that the others are pruned.
 */
public class DiskCache {
    private final ImageLoader loader;
    private final Set<URI> used = new HashSet<URI>();

    public DiskCache(ImageLoader loader) {
        this.loader = loader;
    }

    public synchronized void markUsed(URI uri) {
        used.add(uri);
    }

    public void put(URI uri, byte[] data) {
        markUsed(uri);
        loader.downloader.write(uri, data);
    }

    /**
     * Deletes the cached files of the URIs not in use.
     */
    public static void flush(DiskCache cache) {
        Set<URI> needed;
        synchronized (cache) {
            needed = new HashSet<URI>(cache.used);
        }
        cache.loader.downloader.cleanup(needed);
    }
}
