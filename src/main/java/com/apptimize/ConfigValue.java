/*
 * A named variable setting whose toJson returns the very JSON object it was built from.
 */
package com.apptimize;

import org.json.JSONObject;

/** A named variable value from the metadata. */
public class ConfigValue extends Config {
    private final String name;
    private final JSONObject json;

    public ConfigValue(String name, JSONObject json) {
        this.name = name;
        this.json = json;
    }

    public String getName() {
        return name;
    }

    public JSONObject toJson() {
        return json;
    }
}
