package com.apptimize;

import org.json.JSONObject;

/**
 * A value that remembers the raw JSON it was read from or written to.
 */
public abstract class JsonElement {
    public void setRawJson(JSONObject rawJson) {
    }
}
