package com.apptimize;

import org.json.JSONException;

/** Report payload of a setting whose value could not be serialized for saving. */
final class SettingSaveError {
    final String key;
    final JSONException cause;

    SettingSaveError(SettingsStore store, SettingEntry<?> entry, JSONException cause) {
        this.key = SettingEntry._access$300(entry).getKey();
        this.cause = cause;
    }
}
