package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;

/** Parses a stored setting as a JSON array. */
final class JsonArrayParser implements ValueParser<JSONArray> {
    @Override
    public JSONArray parse(String text) throws JSONException {
        return new JSONArray(text);
    }
}
