/*
 * Task that reads one boolean from the preferences PrefsManager returns and stores it in the
 * shared reference, with defValue used when the key is absent.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

class BooleanReadTask extends SdkMessage {
    final PrefsManager prefs;
    final AtomicReference value;
    final Context appContext;
    final String key;
    final boolean defValue;

    BooleanReadTask(
            final PrefsManager prefs,
            final AtomicReference value,
            final Context appContext,
            final String key,
            final boolean defValue) {
        this.prefs = prefs;
        this.value = value;
        this.appContext = appContext;
        this.key = key;
        this.defValue = defValue;
    }

    // Disk access is allowed for this thread while the preferences are read
    @Override
    public void run() {
        // The read may touch disk, so the policy is relaxed first. The finally block restores the
        // earlier policy even if getPreferences or getBoolean throws.
        StrictMode.ThreadPolicy prevPolicy = StrictMode.allowThreadDiskWrites();
        try {
            SharedPreferences preferences = prefs.getPreferences(appContext);
            value.set(preferences.getBoolean(key, defValue));
        } finally {
            StrictMode.setThreadPolicy(prevPolicy);
        }
    }
}
