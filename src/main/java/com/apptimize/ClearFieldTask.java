/*
 * Drops the holder's cached value while holding the holder's lock, so code that synchronizes on
 * the holder sees the reset.
 */
package com.apptimize;

class ClearFieldTask extends SdkMessage {
    final CacheHolder owner;

    ClearFieldTask(CacheHolder cacheHolder) {
        this.owner = cacheHolder;
    }

    @Override
    public void run() {
        synchronized (this.owner) {
            this.owner.cachedValue = null;
        }
    }
}
