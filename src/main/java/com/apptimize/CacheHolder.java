package com.apptimize;

/** A value kept for a while and then dropped. */
class CacheHolder {
    Object cachedValue;
}
