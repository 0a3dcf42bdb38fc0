/*
 * Restores a cached configuration snapshot. It reads one stored JSON text, parses it, and rebuilds
 * a ConfigSnapshot from its context, variable names and per-token overrides. In load, errors
 * thrown by parse are logged and become null. parse rejects contexts whose config is not an
 * ExperimentDefinition, then collects variable names, builds their defined values, and finally
 * fills the override and device tables. When DebugFlags.enabled is set, each loop over names or
 * overrides stops after its first item.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SnapshotLoader {
    /**
     * The storage key, JSON keys and log texts used below, picked by index and decoded once when
     * the class loads.
     */
    private static final String[] STRINGS = {
            decrypt(""),
            decrypt(""),
            decrypt(""),
            decrypt(""),
            decrypt(""),
            decrypt(""),
            decrypt(""),
            decrypt(""),
            decrypt(""),
            decrypt(""),
            decrypt(""),
            decrypt(""),
            decrypt("")
    };

    private static final String TAG = SnapshotLoader.class.getSimpleName();

    static JSONObject loadCachedConfig(StorageProvider source) {

        String json;
        // The cursor is committed after the read and closed in finally, so it is released even
        // when getValue throws. In that case the commit is skipped.
        EventCursor reader = source.openCursor();

        try {
            json = reader.getValue(STRINGS[11]);
            reader.commit();
        } finally {
            reader.close();
        }

        // A missing value and unparseable text both give null; only the second case is logged.
        if (json == null) {
            return null;
        } else {
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                Logger.debug(TAG, STRINGS[12]);
                return null;
            }
        }
    }

    /**
     * Returns the object stored under one fixed key of config, or null when config is null or
     * holds no object there. It logs only on a hit.
     */
    public static JSONObject getNestedConfig(JSONObject config) {
        if (config != null) {
            JSONObject nestedConfig = config.optJSONObject(STRINGS[1]);
            if (nestedConfig != null) {
                Logger.info(TAG, STRINGS[0]);
                return nestedConfig;
            }
        }
        return null;
    }

    public static ConfigSnapshot load(StorageProvider source, SdkContext sdk) {

        // Failures while opening or reading the cursor are not caught here and still propagate.
        JSONObject json = loadCachedConfig(source);
        if (json == null) {
            Logger.info(TAG, STRINGS[6]);
            return null;
        } else {
            Logger.info(TAG, STRINGS[7]);
        }

        try {
            return parse(json, sdk);
        } catch (Exception e) {
            Logger.debug(TAG, STRINGS[8]);

            return null;
        }
    }

    private static ConfigSnapshot parse(JSONObject data, SdkContext sdk) throws JSONException {
        ConfigContext context = ConfigContext.fromJson(
                data.getJSONObject(STRINGS[5]),
                sdk);

        if (!(context.getConfig() instanceof ExperimentDefinition)) {
            return null;
        }

        Map<String, ConfigValue> overrides = new HashMap<String, ConfigValue>();
        Map<String, Long> devices = new HashMap<String, Long>();
        Set<Long> deviceIds = new HashSet<Long>();
        // Names are collected first because OverrideFactory.create takes them to build the defined
        // values.
        Set<String> variableNames = parseKeys(data, context);
        List<VisualChange> content = new ArrayList<VisualChange>();

        Map<String,ConfigValue> definedValues = OverrideFactory.create(context, variableNames);

        parseOverrides(data, overrides, devices, deviceIds);

        return new ConfigSnapshot(context, overrides, definedValues, devices, deviceIds, variableNames, content);
    }

    private static void parseOverrides(final JSONObject data,
                                       final Map<String, ConfigValue> overrides,
                                       final Map<String, Long> devices,
                                       final Set<Long> deviceIds) throws JSONException {
        final boolean limit = DebugFlags.enabled;

        JSONObject overridesByToken = data.optJSONObject(STRINGS[9]);
        if (overridesByToken == null) {
            return;
        }

        for (final Iterator<String> tokens = overridesByToken.keys(); tokens.hasNext();) {
            final String token = tokens.next();
            final ConfigOverride override = ConfigOverride.fromJson(overridesByToken.getJSONObject(token));

            // Each override must carry the same token it is filed under. A mismatch aborts the
            // whole parse with a JSONException, which load turns into null.
            if (!token.equals(override.token)) {
                throw new JSONException(STRINGS[10]);
            }

            deviceIds.add(override.deviceInfo.getDeviceId());
            OverrideFactory.apply(override, overrides, devices);

            if (limit) {
                break;
            }
        }
    }

    private static Set<String> parseKeys(final JSONObject data, final ConfigContext context) throws JSONException {
        boolean limit = DebugFlags.enabled;

        final Set<String> keys = new HashSet<String>();

        // Without that key, names come from the definition's variants. With it, names come from an
        // explicit array in which an empty entry throws.
        if (!data.has(STRINGS[3])){
            final ConfigNode node = context.getConfig();
            if (node instanceof ExperimentDefinition) {
                for (final ConfigEntry entry : ((ExperimentDefinition) node).getVariants()) {
                    keys.add(entry.getName());
                    if (limit) {
                        break;
                    }
                }
            }
        }
        else {
            final JSONArray variableNames = data.getJSONArray(STRINGS[2]);
            for (int i = 0; i < variableNames.length(); ++i) {
                final String key = variableNames.getString(i);
                if (key == null || "".equals(key)) {
                    throw new ApptimizeException(STRINGS[4]);
                }
                keys.add(key);
                if (limit) {
                    break;
                }
            }

        }
        return keys;
    }

    // XOR-decodes an obfuscated string literal
    private static String decrypt(String value) {
        // Each char is XORed with one of five key values chosen by its index modulo 5, so index 7
        // uses the third (104). The result is interned.
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 63;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
