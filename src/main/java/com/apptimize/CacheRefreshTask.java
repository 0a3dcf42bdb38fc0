package com.apptimize;

class CacheRefreshTask extends SdkMessage {
    final FileCacheManager outer;

    @Override
    public void run() {
        outer.refresh();
    }

    CacheRefreshTask(FileCacheManager filecachemanager) {
        super();
        outer = filecachemanager;
    }
}
