/*
 * Parses one v3 variable and keeps its raw JSON, which toJson returns. A non-empty name is
 * required. The entities array and the control object are optional, and each entity is parsed by
 * DebugFlags.fromJson.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** A variable of v3 metadata: its name, its entities, and the entity that applies in the control case. */
public class ConfigEntry {
    private static final String NAME = "name";
    private static final String ENTITIES = "entities";
    private static final String CONTROL = "control";

    private final JSONObject json;
    private final String name;
    private final List<DebugFlags> entities;
    private final DebugFlags controlEntity;

    private ConfigEntry(JSONObject json, String name, List<DebugFlags> entities, DebugFlags controlEntity) {
        this.json = json;
        this.name = name;
        this.entities = entities;
        this.controlEntity = controlEntity;
    }

    public static ConfigEntry parse(JSONObject json, SdkContext environment) {
        try {
            String name = json.getString(NAME);
            // An empty name is rejected with a ConfigException whose message is the key.
            if (name.length() == 0) {
                throw new ConfigException(NAME);
            }
            List<DebugFlags> entities = new ArrayList<DebugFlags>();
            JSONArray array = json.optJSONArray(ENTITIES);
            // A missing entities array leaves the list empty rather than failing.
            for (int i = 0; array != null && i < array.length(); i++) {
                entities.add(DebugFlags.fromJson(array.getJSONObject(i), environment));
            }
            JSONObject control = json.optJSONObject(CONTROL);
            return new ConfigEntry(json, name, entities,
                    control != null ? DebugFlags.fromJson(control, environment) : null);
        } catch (Throwable thrown) {
            // Rethrows whatever was caught unchanged, including a checked JSONException, so parse
            // declares no checked exceptions even though callers can still receive one.
            throw rethrow(thrown);
        }
    }

    public JSONObject toJson() {
        return json;
    }

    public String getName() {
        return name;
    }

    public List<DebugFlags> getEntities() {
        // Returns a read-only view over the stored list.
        return Collections.unmodifiableList(entities);
    }

    public DebugFlags getControlEntity() {
        return controlEntity;
    }

    /**
     * T is inferred as RuntimeException at the call site, so the compiler accepts the throw. The
     * erased cast lets the original throwable pass unwrapped, and because the method never
     * returns, "throw rethrow(...)" satisfies flow analysis.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
