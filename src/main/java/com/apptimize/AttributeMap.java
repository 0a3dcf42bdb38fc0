package com.apptimize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Read-only map of attributes keyed by attribute name
 */
public class AttributeMap implements Serializable {

    private final Map<String, Object> values;

    public AttributeMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        for (Iterator iter = object.keys(); iter.hasNext(); ) {
            String key = (String) iter.next();
            if (key != null) { // skip null keys
                Object value = object.get(key);
                map.put(key, JsonUtils.unwrap(value));
            }
        }
        Sanitizer.sanitize(map);
        this.values = Collections.unmodifiableMap(map);
    }

    public AttributeMap(Map<String, Object> map) {
        this.values = Collections.unmodifiableMap(new HashMap<String, Object>(map));
    }

    public JSONObject toJson() {
        return new JSONObject(values);
    }

    /**
     * Count the attributes that are equal to the paired values in the given map.
     * Returns -1 as soon as one value differs.
     */
    public int countMatching(AttributeMap other, ValueLookup lookup) {
        int result = 0;
        for (String itemKey : values.keySet()) {
            // if the key is missing from the other map, fall back to the lookup
            Object otherValue = other.values.containsKey(itemKey)
                    ? other.values.get(itemKey)
                    : lookup.get(itemKey);
            if (Util.valuesEqual(values.get(itemKey), otherValue)) {
                result++;
            } else {
                // a non-equal value should fail the whole thing, so no point counting
                return -1;
            }
        }
        return result;
    }

    @Override // Object
    public boolean equals(Object other) {
        return other instanceof AttributeMap
                && ((AttributeMap)other).values.equals(values);
    }

    @Override // Object
    public int hashCode() {
        return values.hashCode();
    }

    public static List<AttributeMap> fromJsonArray(JSONArray array) throws JSONException {
        List<AttributeMap> result = new ArrayList<AttributeMap>();
        for (int i=0; i<array.length(); ++i) {
            result.add(new AttributeMap(array.getJSONObject(i)));
        }
        return result;
    }

    public static JSONArray toJsonArray(List<AttributeMap> maps)
    {
        JSONArray array = new JSONArray();
        for (AttributeMap m : maps) {
            array.put(m.toJson());
        }
        return array;
    }
}
