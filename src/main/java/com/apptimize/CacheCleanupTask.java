/*
 * Prunes a file cache. It builds the set of cache file names for the URIs still needed, then
 * deletes each file in the cache directory whose name is not in that set. StrictMode is relaxed
 * for the disk work, and the previous thread policy is put back afterwards.
 */
package com.apptimize;

import android.os.StrictMode;

import java.io.File;
import java.net.URI;
import java.util.HashSet;
import java.util.Set;

class CacheCleanupTask extends SdkMessage {
    final FileCacheManager manager;
    final Set<URI> neededUris;

    @Override
    public void run() {
        boolean flag = ImageLoader.debugFlag;
        // Names come from FileCacheManager.cacheFileName, so they compare against on-disk file
        // names rather than against URIs.
        Set<String> neededNames = new HashSet<>();

        for (URI uri : neededUris) {
            neededNames.add(FileCacheManager.cacheFileName(manager, uri));
            // With the debug flag set, only the first URI is mapped.
            if (flag) {
                break;
            }
        }

        // Relaxes StrictMode so the listing and deletes may write to disk on this thread; the
        // finally restores the old policy even if a delete throws.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            // listFiles returns null when the directory cannot be listed; the loop condition
            // treats that as nothing to delete.
            File[] files = FileCacheManager.cacheDirectory(manager.context).listFiles();
            // Delete every cached file that is no longer needed
            for (int i = 0; files != null && i < files.length; i++) {
                File file = files[i];
                if (!neededNames.contains(file.getName())) {
                    file.delete();
                }
                if (flag) {
                    break;
                }
            }
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    CacheCleanupTask(FileCacheManager cacheManager, Set<URI> uris) {
        super();
        manager = cacheManager;
        neededUris = uris;
    }
}
