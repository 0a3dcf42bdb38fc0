/*
 * Holds one parsed change as unmodifiable path and item lists, together with the JSON it came
 * from. It also converts lists of changes to and from JSON arrays.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A visual change: the path of view descriptors that selects the views, and the items applied to them.
 */
public class VisualChange {
    static final String PATH = "path";
    static final String ITEMS = "items";

    public final List<AttributeMap> path;
    public final List<Item> items;
    private final JSONObject json;

    VisualChange(List<AttributeMap> path, List<Item> items, JSONObject json) {
        // These are unmodifiable views over the caller's lists, not copies, so changes made
        // through the original lists still show.
        this.path = Collections.unmodifiableList(path);
        this.items = Collections.unmodifiableList(items);
        this.json = json;
    }

    public static VisualChange fromJson(JSONObject json) throws JSONException {
        List<Item> items = new ArrayList<Item>();
        // A missing or non-array items key gives an empty item list, while a missing path makes
        // getJSONArray throw.
        JSONArray array = json.optJSONArray(ITEMS);
        for (int i = 0; array != null && i < array.length(); i++) {
            items.add(Item.fromJson(array.getJSONObject(i)));
        }
        return new VisualChange(AttributeMap.fromJsonArray(json.getJSONArray(PATH)), items, json);
    }

    /**
     * Returns the original object rather than rebuilding it from path and items, so the output
     * matches the input exactly.
     */
    public JSONObject toJson() {
        return json;
    }

    /**
     * The first element that fails makes the whole call throw, so no partial list is returned.
     */
    public static List<VisualChange> parse(JSONArray array) throws JSONException {
        List<VisualChange> result = new ArrayList<VisualChange>();
        for (int i = 0; i < array.length(); i++) {
            result.add(fromJson(array.getJSONObject(i)));
        }
        return result;
    }

    public static JSONArray toJsonArray(List<VisualChange> configs) {
        JSONArray array = new JSONArray();
        for (VisualChange config : configs) {
            array.put(config.toJson());
        }
        return array;
    }

    /**
     * Items come out in change order, and within each change in that change's own order.
     */
    public static List<Item> collectItems(List<VisualChange> configs) {
        List<Item> items = new ArrayList<Item>();
        for (VisualChange config : configs) {
            items.addAll(config.items);
        }
        return items;
    }
}
