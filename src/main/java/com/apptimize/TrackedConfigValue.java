package com.apptimize;

import org.json.JSONObject;

/** A variable value that is tracked: a second value under its name is reported as a duplicate event. */
public class TrackedConfigValue extends ConfigValue {
    public TrackedConfigValue(String name, JSONObject json) {
        super(name, json);
    }
}
