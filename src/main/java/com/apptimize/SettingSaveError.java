package com.apptimize;

import org.json.JSONException;

/** Report payload of a setting whose value could not be serialized for saving. */
final class SettingSaveError {
    SettingSaveError(SettingsStore store, SettingEntry<?> entry, JSONException cause) {
    }
}
