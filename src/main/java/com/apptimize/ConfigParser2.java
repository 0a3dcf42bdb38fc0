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

public class ConfigParser2 {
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

    private static final String TAG = ConfigParser2.class.getSimpleName();

    static JSONObject loadCachedConfig(StorageProvider source) {

        String json;
        EventCursor reader = source.openStore();

        try {
            json = reader.getValue(STRINGS[11]);
            reader.commit();
        } finally {
            reader.close();
        }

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

    public static JSONObject getNestedConfig(JSONObject parseConfig) {
        if (parseConfig != null) {
            JSONObject nestedConfig = parseConfig.optJSONObject(STRINGS[1]);
            if (nestedConfig != null) {
                Logger.info(TAG, STRINGS[0]);
                return nestedConfig;
            }
        }
        return null;
    }

    public static ConfigSnapshot load(StorageProvider source, Environment callbacks) {

        JSONObject json = loadCachedConfig(source);
        if (json == null) {
            Logger.info(TAG, STRINGS[6]);
            return null;
        } else {
            Logger.info(TAG, STRINGS[7]);
        }

        try {
            return parse(json, callbacks);
        } catch (Exception e) {
            Logger.debug(TAG, STRINGS[8]);

            return null;
        }
    }

    private static ConfigSnapshot parse(JSONObject data, Environment callbacks) throws JSONException {
        ConfigContext context = ConfigContext.fromJson(
                data.getJSONObject(STRINGS[5]),
                callbacks);

        if (!(context.getConfig() instanceof ExperimentDefinition)) {
            return null;
        }

        Map<String, ConfigValue> overrides = new HashMap<String, ConfigValue>();
        Map<String, Long> devices = new HashMap<String, Long>();
        Map<String, Long> config_versions = new HashMap<String, Long>();
        Set<Long> sent_config_versions_on_this_device = new HashSet<Long>();
        Set<String> variableNames = parseKeys(data, context);
        List<VisualChange> buffered_events = new ArrayList<VisualChange>();

        Map<String,ConfigValue> overrideActions = OverrideFactory.create(context, variableNames);

        parseOverrides(data, overrides, config_versions, sent_config_versions_on_this_device);

        ConfigSnapshot snapshot = new ConfigSnapshot(context, overrides, overrideActions, config_versions, sent_config_versions_on_this_device, variableNames, buffered_events);

        return snapshot;
    }

    private static void parseOverrides(final JSONObject data,
                                       final Map<String, ConfigValue> overrides,
                                       final Map<String, Long> devices,
                                       final Set<Long> sent_config_versions_on_this_device) throws JSONException {
        final boolean limit = DebugFlags.enabled;

        JSONObject packed_overrides = data.optJSONObject(STRINGS[9]);
        if (packed_overrides == null) {
            return;
        }

        for (final Iterator tokens = packed_overrides.keys(); tokens.hasNext();) {
            final String token = (String) tokens.next();
            final ConfigOverride override = ConfigOverride.fromJson(packed_overrides.getJSONObject(token));

            if (!token.equals(override.token)) {
                throw new JSONException(STRINGS[10]);
            }

            sent_config_versions_on_this_device.add(override.deviceInfo.getDeviceId());
            OverrideFactory.apply(override, overrides, devices);

            if (limit) {
                break;
            }
        }
    }

    private static Set<String> parseKeys(final JSONObject data, final ConfigContext context) throws JSONException {
        boolean limit = DebugFlags.enabled;

        final Set<String> keys = new HashSet<String>();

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
            final JSONArray variable_names = data.getJSONArray(STRINGS[2]);
            for (int i = 0; i < variable_names.length(); ++i) {
                final String key = variable_names.getString(i);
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
