/*
 * Converts a metadata context to and from JSON. fromJson picks the config parser from the "v3"
 * flag, using ExperimentDefinition when it is set and Experiment otherwise. toJson writes that
 * flag back from the config's runtime type, so a round trip keeps the same parser. Tracked variant
 * ids round-trip through a JSON array into a set.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The metadata in force and what it was applied for: app, app version, SDK client, tracked variants, process tag. */
public class ConfigContext {
    private static final String APP_ID = "appId";
    private static final String APP_NAME = "appName";
    private static final String APP_VERSION = "appVersion";
    private static final String CLIENT_ID = "clientId";
    private static final String CLIENT_VERSION = "clientVersion";
    private static final String CONFIG = "config";
    private static final String V3 = "v3";
    private static final String TRACKED = "tracked";
    private static final String TAG = "tag";
    private static final String PENDING = "pending";

    private final String appId;
    private final String appName;
    private final String appVersion;
    private final String clientId;
    private final String clientVersion;
    private final ConfigNode config;
    private final Set<Long> tracked;
    private final String tag;
    private final boolean pending;

    public ConfigContext(String appId, String appName, String appVersion, String clientId, String clientVersion,
            ConfigNode config, Set<Long> tracked, String tag, boolean pending) {
        this.appId = appId;
        this.appName = appName;
        this.appVersion = appVersion;
        this.clientId = clientId;
        this.clientVersion = clientVersion;
        this.config = config;
        this.tracked = tracked;
        this.tag = tag;
        this.pending = pending;
    }

    public static ConfigContext fromJson(JSONObject json, SdkContext environment) throws JSONException {
        JSONObject node = json.getJSONObject(CONFIG);
        // optBoolean yields false when "v3" is missing, so a context stored without the flag is
        // parsed as Experiment.
        ConfigNode config = json.optBoolean(V3) ? ExperimentDefinition.parse(node, environment)
                : Experiment.fromJson(node, environment);
        // getJSONArray throws JSONException when "tracked" is missing; duplicate ids collapse into
        // one entry in the set.
        Set<Long> tracked = new HashSet<Long>();
        JSONArray ids = json.getJSONArray(TRACKED);
        for (int i = 0; i < ids.length(); i++) {
            tracked.add(ids.getLong(i));
        }
        // Absent string fields stay null because of the null fallback of optString, and a missing
        // "pending" reads as false.
        return new ConfigContext(json.optString(APP_ID, null), json.optString(APP_NAME, null),
                json.optString(APP_VERSION, null), json.optString(CLIENT_ID, null),
                json.optString(CLIENT_VERSION, null), config, tracked, json.optString(TAG, null),
                json.optBoolean(PENDING));
    }

    public JSONObject toJson() throws JSONException {
        // In org.json, put with a null value removes the key, so null fields are left out here and
        // come back as null through fromJson.
        return new JSONObject().put(APP_ID, appId).put(APP_NAME, appName).put(APP_VERSION, appVersion)
                .put(CLIENT_ID, clientId).put(CLIENT_VERSION, clientVersion).put(CONFIG, config.toJson())
                .put(V3, config instanceof ExperimentDefinition).put(TRACKED, new JSONArray(tracked))
                .put(TAG, tag).put(PENDING, pending);
    }

    public ConfigNode getConfig() {
        return config;
    }

    /**
     * Returns the app name; it may be null when the JSON had none.
     */
    public String getName() {
        return appName;
    }

    public String getVersion() {
        return appVersion;
    }

    public String getAppId() {
        return appId;
    }

    public String getTag() {
        return tag;
    }
}
