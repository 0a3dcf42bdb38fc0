/*
 * Reads the device id of an override from its JSON.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** The device an override was made for. */
public class ClientInfo {
    private static final String DEVICE_ID = "deviceId";

    private final Long deviceId;

    private ClientInfo(Long deviceId) {
        this.deviceId = deviceId;
    }

    public static ClientInfo fromJson(JSONObject json, SdkContext environment) throws JSONException {
        // getLong throws JSONException when deviceId is absent or not a number; the environment
        // argument is not used.
        return new ClientInfo(json.getLong(DEVICE_ID));
    }

    public Long getDeviceId() {
        return deviceId;
    }
}
