package com.apptimize;

import android.content.SharedPreferences;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/** Reads the stored install id, creating and storing a new one when there is none, and hands it back. */
class InstallIdModifier implements PreferenceModifier {
    final AtomicReference<String> value;

    InstallIdModifier(AtomicReference<String> value) {
        this.value = value;
    }

    @Override
    public void apply(SharedPreferences preferences, SharedPreferences.Editor editor) {
        String stored = preferences.getString(ContextUtils.strings[38], null);
        if (stored == null) {
            stored = UUID.randomUUID().toString();
            editor.putString(ContextUtils.strings[38], stored);
        }
        value.set(stored);
    }
}
