/*
 * A preference change that uses the editor it is given to store the name as a string under a key
 * from ContextUtils.strings.
 */
package com.apptimize;

import android.content.SharedPreferences;

/** Stores the name of the callback setting. */
class NamedCallback implements PreferenceModifier {
    final String name;

    NamedCallback(String name) {
        this.name = name;
    }

    @Override
    public void apply(SharedPreferences preferences, SharedPreferences.Editor editor) {
        editor.putString(ContextUtils.strings[43], name);
    }
}
