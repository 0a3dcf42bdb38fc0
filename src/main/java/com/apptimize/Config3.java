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
public class Config3 {
    static final String PATH = "path";
    static final String ITEMS = "items";

    public final List<AttributeMap> path;
    public final List<Item> items;
    private final JSONObject json;

    Config3(List<AttributeMap> path, List<Item> items, JSONObject json) {
        this.path = Collections.unmodifiableList(path);
        this.items = Collections.unmodifiableList(items);
        this.json = json;
    }

    public static Config3 fromJson(JSONObject json) throws JSONException {
        List<Item> items = new ArrayList<Item>();
        JSONArray array = json.optJSONArray(ITEMS);
        for (int i = 0; array != null && i < array.length(); i++) {
            items.add(Item.fromJson(array.getJSONObject(i)));
        }
        return new Config3(AttributeMap.fromJsonArray(json.getJSONArray(PATH)), items, json);
    }

    public JSONObject toJson() {
        return json;
    }

    public static List<Config3> parse(JSONArray array) throws JSONException {
        List<Config3> result = new ArrayList<Config3>();
        for (int i = 0; i < array.length(); i++) {
            result.add(fromJson(array.getJSONObject(i)));
        }
        return result;
    }

    public static List<Config3> fromJsonArray(JSONArray array) throws JSONException {
        return parse(array);
    }

    public static JSONArray toJsonArray(List<Config3> configs) {
        JSONArray array = new JSONArray();
        for (Config3 config : configs) {
            array.put(config.toJson());
        }
        return array;
    }

    public static List<Item> collectItems(List<Config3> configs) {
        List<Item> items = new ArrayList<Item>();
        for (Config3 config : configs) {
            items.addAll(config.items);
        }
        return items;
    }
}
