/*
 * Wraps a JSON object of settings that callers cannot reach directly: fromJson, toJson and values
 * each go through copy, so adding or removing keys on either side does not show in the other.
 */
package com.apptimize;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/** The SDK's runtime settings: a set of named values, as sent in experiment metadata; immutable. */
public class RuntimeConfig {
    static final String ENABLED = "enabled";
    static final String SESSION_ID = "sessionId";

    private final JSONObject values;

    RuntimeConfig(JSONObject values) {
        this.values = values;
    }

    public static RuntimeConfig empty() {
        return new RuntimeConfig(new JSONObject());
    }

    /** The settings in force when nothing else says otherwise: the SDK is enabled. */
    public static RuntimeConfig defaults() {
        try {
            return new RuntimeConfig(new JSONObject().put(ENABLED, true));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static RuntimeConfig fromJson(JSONObject json) {
        return new RuntimeConfig(copy(json));
    }

    public JSONObject toJson() throws JSONException {
        return copy(values);
    }

    /**
     * A missing entry counts as disabled, so empty() is a disabled config and defaults() an
     * enabled one.
     */
    public boolean isEnabled() {
        return values.optBoolean(ENABLED, false);
    }

    /**
     * Null when no session id is set.
     */
    public String getSessionId() {
        return values.optString(SESSION_ID, null);
    }

    JSONObject values() {
        return copy(values);
    }

    /**
     * Copies the top-level keys one by one; a JSONException from put is rethrown as an unchecked
     * IllegalStateException, since the keys and values come from an existing object.
     */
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
