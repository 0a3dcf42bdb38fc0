package com.apptimize;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds a new Config2 from an old one; the values merged in are also kept apart as the changes. */
public class ConfigEditor {
    private final JSONObject values;
    private final JSONObject changes = new JSONObject();

    public ConfigEditor(Config2 base) {
        this.values = base.values();
    }

    public static ConfigEditor create() {
        return new ConfigEditor(Config2.empty());
    }

    public ConfigEditor setSessionId(String sessionId) {
        put(Config2.SESSION_ID, sessionId);
        return this;
    }

    /** Merges the other settings in; theirs win. */
    public ConfigEditor merge(Config2 other) {
        JSONObject json = other.values();
        for (Iterator<String> keys = json.keys(); keys.hasNext();) {
            String key = keys.next();
            put(key, json.opt(key));
        }
        return this;
    }

    public void add(Config2 other) {
        if (other != null) {
            merge(other);
        }
    }

    private void put(String key, Object value) {
        try {
            values.put(key, value);
            changes.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public Config2 build() {
        return new Config2(Config2.copy(values));
    }

    public Config2 getChanges() {
        return new Config2(Config2.copy(changes));
    }
}
