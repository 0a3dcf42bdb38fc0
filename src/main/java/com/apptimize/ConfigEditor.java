/*
 * Applies each put to both the working values and a separate changes object. build returns a
 * RuntimeConfig of everything, and getChanges returns one of only what was put through this
 * editor.
 */
package com.apptimize;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds a new RuntimeConfig from an old one; the values merged in are also kept apart as the changes. */
public class ConfigEditor {
    private final JSONObject values;
    private final JSONObject changes = new JSONObject();

    public ConfigEditor(RuntimeConfig base) {
        this.values = base.values();
    }

    public static ConfigEditor create() {
        return new ConfigEditor(RuntimeConfig.empty());
    }

    public ConfigEditor setSessionId(String sessionId) {
        put(RuntimeConfig.SESSION_ID, sessionId);
        return this;
    }

    /** Merges the other settings in; theirs win. */
    public ConfigEditor merge(RuntimeConfig other) {
        JSONObject json = other.values();
        // Each key of the other config overwrites the same key here, so on a clash the merged-in
        // value wins.
        for (Iterator<String> keys = json.keys(); keys.hasNext();) {
            String key = keys.next();
            put(key, json.opt(key));
        }
        return this;
    }

    /**
     * Treats a null config as nothing to merge, where merge would fail on it.
     */
    public void add(RuntimeConfig other) {
        if (other != null) {
            merge(other);
        }
    }

    private void put(String key, Object value) {
        try {
            values.put(key, value);
            changes.put(key, value);
        } catch (JSONException e) {
            // org.json rejects, for example, non-finite numbers with JSONException, which surfaces
            // here as IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }

    public RuntimeConfig build() {
        return new RuntimeConfig(RuntimeConfig.copy(values));
    }

    public RuntimeConfig getChanges() {
        return new RuntimeConfig(RuntimeConfig.copy(changes));
    }
}
