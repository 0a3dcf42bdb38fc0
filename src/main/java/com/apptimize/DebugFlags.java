package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An entity of a v3 variable (a value as given in the metadata); an {@link ActionCondition} also
 * carries rules. The static flags are opaque conditions that stay false.
 */
public class DebugFlags {
    public static boolean testMode;
    public static boolean toggled;
    public static boolean enabled;

    private final JSONObject json;

    DebugFlags(JSONObject json) {
        this.json = json;
    }

    public static DebugFlags fromJson(JSONObject json, Environment environment) throws JSONException {
        if (json.has(ActionCondition.RULES)) {
            return new ActionCondition(json);
        }
        return new DebugFlags(json);
    }

    public JSONObject toJson() {
        return json;
    }
}
