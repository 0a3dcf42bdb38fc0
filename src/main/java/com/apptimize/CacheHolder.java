package com.apptimize;

import java.util.concurrent.TimeUnit;

/** A value kept for a while and then dropped. */
class CacheHolder {
    Object cachedValue;

    synchronized void put(Object value, long keepMs) {
        cachedValue = value;
        ThreadPool.scheduler.schedule(new ClearFieldTask(this), keepMs, TimeUnit.MILLISECONDS);
    }

    synchronized Object get() {
        return cachedValue;
    }
}
