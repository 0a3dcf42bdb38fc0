package com.apptimize;

import org.json.JSONException;

public interface KeyedLookup<T> {
    T get(String label) throws JSONException;
}
