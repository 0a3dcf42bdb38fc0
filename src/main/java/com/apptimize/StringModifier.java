/*
 * Puts one string under its key on the given SharedPreferences editor; applying or committing the
 * edit is left to the caller.
 */
package com.apptimize;

import android.content.SharedPreferences;

/** Stores one String preference. */
class StringModifier implements PreferenceModifier {
    final String key;
    final String value;

    StringModifier(PrefsManager prefs, String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public void apply(SharedPreferences preferences, SharedPreferences.Editor editor) {
        editor.putString(key, value);
    }
}
