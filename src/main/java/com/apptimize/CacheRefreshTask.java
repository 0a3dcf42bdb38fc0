/*
 * Message whose run asks its FileCacheManager to refresh.
 */
package com.apptimize;

class CacheRefreshTask extends SdkMessage {
    final FileCacheManager manager;

    @Override
    public void run() {
        manager.refresh();
    }

    CacheRefreshTask(FileCacheManager manager) {
        this.manager = manager;
    }
}
