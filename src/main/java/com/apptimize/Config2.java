package com.apptimize;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/** The SDK's runtime settings: a set of named values, as sent in experiment metadata; immutable. */
public class Config2 {
    static final String ENABLED = "enabled";
    static final String SESSION_ID = "sessionId";

    private final JSONObject values;

    Config2(JSONObject values) {
        this.values = values;
    }

    public static Config2 empty() {
        return new Config2(new JSONObject());
    }

    /** The settings in force when nothing else says otherwise: the SDK is enabled. */
    public static Config2 defaults() {
        try {
            return new Config2(new JSONObject().put(ENABLED, true));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Config2 fromJson(JSONObject json) {
        return new Config2(copy(json));
    }

    public JSONObject toJson() throws JSONException {
        return copy(values);
    }

    public boolean isEnabled() {
        return values.optBoolean(ENABLED, false);
    }

    public String getSessionId() {
        return values.optString(SESSION_ID, null);
    }

    JSONObject values() {
        return copy(values);
    }

    static JSONObject copy(JSONObject json) {
        JSONObject result = new JSONObject();
        for (Iterator<String> keys = json.keys(); keys.hasNext();) {
            String key = keys.next();
            try {
                result.put(key, json.opt(key));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return result;
    }
}
