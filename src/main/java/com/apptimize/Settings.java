/*
 * Wraps a list of JSON objects. The list can be built from a JSON array or from the values of a
 * JSON object, read back as a read-only view, or written out as an array.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A list of setting entries (each a variable value in JSON). */
public class Settings {
    private final List<JSONObject> entries;

    private Settings(List<JSONObject> entries) {
        this.entries = entries;
    }

    public static Settings empty() {
        // Sharing the immutable empty list works because this class never adds to entries after
        // construction.
        return new Settings(Collections.<JSONObject>emptyList());
    }

    public static Settings fromJson(JSONArray json) throws JSONException {
        List<JSONObject> entries = new ArrayList<JSONObject>();
        for (int i = 0; i < json.length(); i++) {
            // getJSONObject throws when an element is not an object, so one bad element fails the
            // whole parse.
            entries.add(json.getJSONObject(i));
        }
        return new Settings(entries);
    }

    /** Entries keyed by name: each value is one entry. */
    public static Settings fromJson(JSONObject json) throws JSONException {
        List<JSONObject> entries = new ArrayList<JSONObject>();
        // Only the values are kept and the keys are dropped. Their order is the object's iteration
        // order.
        for (Iterator<String> keys = json.keys(); keys.hasNext();) {
            entries.add(json.getJSONObject(keys.next()));
        }
        return new Settings(entries);
    }

    public List<JSONObject> getEntries() {
        return Collections.unmodifiableList(entries);
    }

    public JSONArray toJson() {
        return new JSONArray(entries);
    }
}
