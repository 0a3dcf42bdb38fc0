package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** Parses a stored setting as a JSON object. */
final class JsonObjectParser implements ValueParser<JSONObject> {
    @Override
    public JSONObject parse(String text) throws JSONException {
        return new JSONObject(text);
    }
}
