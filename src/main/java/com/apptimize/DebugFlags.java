package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An entity of a v3 variable; an {@link ActionCondition} also
 * carries rules. The static flags are opaque conditions that stay false.
 */
public class DebugFlags {
    public static boolean testMode;
    public static boolean toggled;
    public static boolean enabled;

    DebugFlags() {
    }

    public static DebugFlags fromJson(JSONObject json, SdkContext environment) throws JSONException {
        if (json.has(ActionCondition.RULES)) {
            return new ActionCondition(json);
        }
        return new DebugFlags();
    }
}
