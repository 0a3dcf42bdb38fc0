package com.apptimize;

import org.json.JSONObject;

/**
 * A value that remembers the raw JSON it was read from or written to.
 */
public abstract class JsonElement {
    private JSONObject rawJson;

    public void setRawJson(JSONObject rawJson) {
        this.rawJson = rawJson;
    }

    public JSONObject getRawJson() {
        return rawJson;
    }
}
