/*
 * Reads a date stored as epoch milliseconds from the owner's preferences into the given
 * AtomicReference. The default date is used when the stored value is absent or 0.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

class PreferenceDateLoader extends SdkMessage {
    final Context appContext;
    final String key;
    final AtomicReference value;
    final Date defValue;
    final PrefsManager owner;

    PreferenceDateLoader(PrefsManager prefs, Context appContext, String key, AtomicReference value, Date defValue) {
        this.owner = prefs;
        this.appContext = appContext;
        this.key = key;
        this.value = value;
        this.defValue = defValue;
    }

    @Override
    public void run() {
        // Disk access is allowed only for this read. The finally block restores the previous
        // thread policy even if the read throws.
        StrictMode.ThreadPolicy prevPolicy = StrictMode.allowThreadDiskWrites();
        try {
            long millis = this.owner.getPreferences(this.appContext).getLong(this.key, 0L);
            // getLong returns 0 for a missing key, so both a missing key and a stored 0 fall back
            // to defValue.
            if (millis != 0) {
                this.value.set(new Date(millis));
                if (!Apptimize.controlFlag) {
                    return;
                }
            }
            this.value.set(this.defValue);
        } finally {
            StrictMode.setThreadPolicy(prevPolicy);
        }
    }
}
