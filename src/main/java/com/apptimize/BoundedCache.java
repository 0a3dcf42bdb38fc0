/*
 * Least-recently-used map capped at the given capacity, with both methods synchronized on the
 * instance.
 */
package com.apptimize;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Least-recently-used cache holding at most a fixed number of entries.
 */
class BoundedCache<K, V> {
    private final Map<K, V> map;

    BoundedCache(final int capacity) {
        // Access order (true) means get also moves a key to the newest end. With capacity 2,
        // putting a and b, reading a, then putting c evicts b.
        map = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > capacity;
            }
        };
    }

    synchronized V get(K key) {
        return map.get(key);
    }

    synchronized void put(K key, V value) {
        map.put(key, value);
    }
}
