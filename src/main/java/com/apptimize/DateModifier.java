package com.apptimize;

import android.content.SharedPreferences;

import java.util.Date;

/** Stores a date preference as milliseconds; a null date is stored as 0, which reads back as absent. */
class DateModifier implements PreferenceModifier {
    final String key;
    final Date value;

    DateModifier(PrefsManager prefs, String key, Date value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public void apply(SharedPreferences preferences, SharedPreferences.Editor editor) {
        editor.putLong(key, value != null ? value.getTime() : 0L);
    }
}
