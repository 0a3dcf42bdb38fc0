package com.apptimize;

import java.util.Properties;

/** Pairing settings that the app's configuration properties may override. */
final class ConfigOverrides {
    static final String DEVICE_PAIRING_ENABLED = "apptimize.devicePairingEnabled";
    static final String SKIP_PAIRING = "apptimize.skipPairing";
    static final String PAIRING_URL = "apptimize.pairingUrl";

    private ConfigOverrides() {
    }

    /** The override of the pairing switch, or null when the properties leave it unset. */
    static Boolean getDevicePairingEnabled(Properties config) {
        String value = config == null ? null : config.getProperty(DEVICE_PAIRING_ENABLED);
        return value == null ? null : Boolean.valueOf(value.trim());
    }

    /** True when the properties ask to treat the device as paired without a pairing code. */
    static boolean isPairingSkipped(Properties config) {
        return config != null && Boolean.parseBoolean(config.getProperty(SKIP_PAIRING, "false").trim());
    }

    /** Address of the pairing endpoint, or null when unset. */
    static String getPairingUrl(Properties config) {
        return config == null ? null : config.getProperty(PAIRING_URL);
    }
}
