/*
 * Preference change that puts one long under its key into the editor it is given.
 */
package com.apptimize;

import android.content.SharedPreferences;

/** Stores one long preference. */
class LongModifier implements PreferenceModifier {
    final String key;
    final long value;

    /**
     * prefs is not kept.
     */
    LongModifier(PrefsManager prefs, String key, long value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public void apply(SharedPreferences preferences, SharedPreferences.Editor editor) {
        // preferences is not read; only the editor changes.
        editor.putLong(key, value);
    }
}
