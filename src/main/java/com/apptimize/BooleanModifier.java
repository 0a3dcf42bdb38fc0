/*
 * Preference change that puts one boolean under its key into the editor it is handed. apply does
 * not commit the editor.
 */
package com.apptimize;

import android.content.SharedPreferences;

/** Stores one boolean preference. */
class BooleanModifier implements PreferenceModifier {
    final String key;
    final boolean value;

    BooleanModifier(PrefsManager prefs, String key, boolean value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public void apply(SharedPreferences preferences, SharedPreferences.Editor editor) {
        editor.putBoolean(key, value);
    }
}
