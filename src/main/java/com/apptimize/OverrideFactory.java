package com.apptimize;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds variable values from v3 metadata and per-device overrides. */
final class OverrideFactory {
    private OverrideFactory() {
    }

    /** The values of the named variables as the context's v3 metadata defines them. */
    static Map<String, ConfigValue> create(ConfigContext context, Set<String> names) throws JSONException {
        Map<String, ConfigValue> values = new HashMap<String, ConfigValue>();
        if (context.getConfig() instanceof ExperimentDefinition) {
            for (ConfigEntry entry : ((ExperimentDefinition) context.getConfig()).getVariants()) {
                if (names.contains(entry.getName())) {
                    values.put(entry.getName(), new ConfigValue(entry.getName(), entry.toJson()));
                }
            }
        }
        return values;
    }

    /** Puts the override's values in place, each noted with the device it was made for. */
    static void apply(ConfigOverride override, Map<String, ConfigValue> values, Map<String, Long> devices)
            throws JSONException {
        for (JSONObject entry : override.settings.getEntries()) {
            ConfigValue value = (ConfigValue) Config.parse(entry, null);
            values.put(value.getName(), value);
            devices.put(value.getName(), override.deviceInfo.getDeviceId());
        }
    }
}
