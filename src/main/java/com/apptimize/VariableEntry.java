package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** One experiment variable as sent to the dashboard, with the state it was evaluated in. */
final class VariableEntry extends JSONObject {
    VariableEntry(CommandProcessor processor, Long id, Identifiable variable, SessionContext context) throws JSONException {
        put("id", id);
        put("seed", variable.getSeed());
        put("context", context.toJson());
    }
}
