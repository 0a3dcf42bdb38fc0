package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** One dynamic variable's current value as sent to the dashboard. */
final class VariableValueEntry extends JSONObject {
    VariableValueEntry(CommandProcessor processor, ApptimizeVar<?> variable, String key, Object value) throws JSONException {
        put("key", key);
        put("type", variable.type.getSimpleName());
        put("value", value == null ? JSONObject.NULL : JSONObject.wrap(value));
    }
}
