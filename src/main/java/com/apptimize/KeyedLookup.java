package com.apptimize;

public interface KeyedLookup<T> {
    T get(String label);
}
