package com.apptimize;

import java.net.URI;

class UriBatchTask extends SdkMessage {
    final FileCacheManager outer;
    final URI val$uri;
    final int val$batchNumber;

    @Override
    public void run() {
        FileCacheManager.access$100(outer, val$uri, val$batchNumber);
    }

    UriBatchTask(FileCacheManager filecachemanager, URI uri, int i) {
        super();
        outer = filecachemanager;
        val$uri = uri;
        val$batchNumber = i;
    }
}
