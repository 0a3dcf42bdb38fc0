package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;

/** Parses a stored setting as a JSON array. */
final class JsonArrayLookup implements KeyedLookup<JSONArray> {
    @Override
    public JSONArray get(String label) throws JSONException {
        return new JSONArray(label);
    }
}
