package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** Parses a stored setting as a JSON object. */
final class JsonObjectLookup implements KeyedLookup<JSONObject> {
    @Override
    public JSONObject get(String label) throws JSONException {
        return new JSONObject(label);
    }
}
