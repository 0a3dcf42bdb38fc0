package com.apptimize;

import android.content.SharedPreferences;

/** One change to the SDK's shared preferences, applied inside a PrefsManager transaction. */
public interface PreferenceModifier {
    void apply(SharedPreferences preferences, SharedPreferences.Editor editor);
}
