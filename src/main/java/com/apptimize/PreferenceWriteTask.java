/*
 * Applies one batch of preference edits: the modifier gets the current preferences and an editor,
 * and the editor is then committed synchronously.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

class PreferenceWriteTask extends SdkMessage {
    final PrefsManager prefs;
    final Context appContext;
    final PreferenceModifier modifier;

    PreferenceWriteTask(
            final PrefsManager prefs,
            final Context appContext,
            final PreferenceModifier modifier) {
        this.prefs = prefs;
        this.appContext = appContext;
        this.modifier = modifier;
    }

    // Disk access is allowed for this thread while the preferences are written
    @Override
    public void run() {
        // The preferences are obtained before the policy is relaxed, so only the edit and the
        // commit run with disk writes allowed.
        SharedPreferences preferences = prefs.getPreferences(appContext);
        StrictMode.ThreadPolicy prevPolicy = StrictMode.allowThreadDiskWrites();
        try {
            SharedPreferences.Editor editor = preferences.edit();
            modifier.apply(preferences, editor);
            // commit writes to disk before it returns, which is why it sits inside the relaxed
            // policy.
            editor.commit();
        } finally {
            StrictMode.setThreadPolicy(prevPolicy);
        }
    }
}
