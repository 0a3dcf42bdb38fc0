package com.apptimize;

import android.os.StrictMode;

import java.io.File;
import java.net.URI;
import java.util.HashSet;
import java.util.Set;

class CacheCleanupTask extends SdkMessage {
    final FileCacheManager outer;
    final Set val$neededUris;

    @Override
    public void run() {
        boolean flag = ImageLoader.debugFlag;
        Set hashset = new HashSet<>();

        for (URI uri : (Set<URI>) val$neededUris) {
            hashset.add(FileCacheManager.access$200(outer, uri));
            if (flag) {
                break;
            }
        }

        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            File afile[] = FileCacheManager.cacheDirectory(outer.context).listFiles();
            // Delete every cached file that is no longer needed
            for (int i = 0; afile != null && i < afile.length; i++) {
                File file = afile[i];
                if (!hashset.contains(file.getName())) {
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

    CacheCleanupTask(FileCacheManager filecachemanager, Set set) {
        super();
        outer = filecachemanager;
        val$neededUris = set;
    }
}
