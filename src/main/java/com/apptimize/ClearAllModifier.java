/*
 * Clears every key through the given editor; neither the preferences nor the PrefsManager argument
 * is read.
 */
package com.apptimize;

import android.content.SharedPreferences;

/** Removes every SDK preference. */
class ClearAllModifier implements PreferenceModifier {
    ClearAllModifier(PrefsManager prefs) {
    }

    @Override
    public void apply(SharedPreferences preferences, SharedPreferences.Editor editor) {
        editor.clear();
    }
}
