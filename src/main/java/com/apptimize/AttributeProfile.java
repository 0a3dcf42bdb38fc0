/*
 * Keeps user attributes grouped by EventType, each group a map from name to value, with every
 * access after loading taken under the instance lock. read rebuilds a profile from JSON whose
 * top-level keys are type names. tryPut merges values into a group and reports whether anything
 * changed. The map getters and snapshot return fresh maps, so callers cannot change the stored
 * groups through them.
 */
package com.apptimize;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** The user-attribute profile: attribute maps by category (EventType), kept by AttributeStore and saved as JSON. */
public class AttributeProfile {
    private final Map<EventType, Map<String, Object>> values = new EnumMap<EventType, Map<String, Object>>(EventType.class);

    public static EventFilter defaultFilter() {
        return new EventFilter(EventType.ACTIVE);
    }

    public static AttributeProfile read(JSONObject json) {
        AttributeProfile profile = new AttributeProfile();
        // Entries that are not objects are skipped. An unknown type name, which makes valueOf
        // throw, or an object that fails to convert is logged and dropped, so one bad category
        // does not lose the others.
        for (Iterator<String> keys = json.keys(); keys.hasNext();) {
            String name = keys.next();
            JSONObject attributes = json.optJSONObject(name);
            if (attributes == null) {
                continue;
            }
            try {
                profile.tryPut(EventType.valueOf(name), JsonUtils.toStringMap(attributes));
            } catch (IllegalArgumentException | JSONException e) {
                Logger.debug(AttributeStore.tag, name, e);
            }
        }
        return profile;
    }

    /** Adds the attributes to the category; returns whether anything changed. */
    public synchronized boolean tryPut(EventType type, Map<String, Object> data) {
        Map<String, Object> current = values.get(type);
        if (current == null) {
            current = new HashMap<String, Object>();
            values.put(type, current);
        }
        boolean changed = false;
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            Object old = current.put(entry.getKey(), entry.getValue());
            // A key counts as changed when its value differs by equals, or when null becomes
            // non-null. For example, putting a=1 over a=1 leaves changed false, while a=2 sets it
            // true. Putting null over a non-null value also counts, since equals(null) is false.
            changed |= old == null ? entry.getValue() != null : !old.equals(entry.getValue());
        }
        return changed;
    }

    /** Clears the category. */
    public synchronized void clear(EventType type) {
        values.remove(type);
    }

    public synchronized Map<String, Object> getByType(EventType type) {
        Map<String, Object> current = values.get(type);
        return current == null ? new HashMap<String, Object>() : new HashMap<String, Object>(current);
    }

    /**
     * Included categories are merged into one map. Where two of them share a key, the later one in
     * EnumMap iteration (the enum's declaration order) wins.
     */
    public synchronized Map<String, Object> getByFilter(EventFilter filter) {
        Map<String, Object> result = new HashMap<String, Object>();
        for (Map.Entry<EventType, Map<String, Object>> entry : values.entrySet()) {
            if (filter.includes(entry.getKey())) {
                result.putAll(entry.getValue());
            }
        }
        return result;
    }

    public synchronized Object getValue(EventType type, String key) {
        Map<String, Object> current = values.get(type);
        return current == null ? null : current.get(key);
    }

    /** All categories, by name. */
    public synchronized Map<String, Object> snapshot() {
        Map<String, Object> result = new HashMap<String, Object>();
        for (Map.Entry<EventType, Map<String, Object>> entry : values.entrySet()) {
            result.put(entry.getKey().name(), new HashMap<String, Object>(entry.getValue()));
        }
        return result;
    }

    /**
     * The JSON holds one object per type name, which is the shape read accepts.
     */
    public JSONObject toJson() throws JSONException {
        return JsonUtils.toJsonObject(snapshot());
    }
}
