/*
 * Single-method lookup that returns an Object for a string key.
 */
package com.apptimize;

public interface ValueLookup {
    Object get(String key);
}
