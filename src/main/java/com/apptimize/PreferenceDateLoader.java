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

    PreferenceDateLoader(PrefsManager preferenceStore, Context context, String str, AtomicReference atomicReference, Date date) {
        this.owner = preferenceStore;
        this.appContext = context;
        this.key = str;
        this.value = atomicReference;
        this.defValue = date;
    }

    @Override
    public void run() {
        StrictMode.ThreadPolicy threadPolicyAllowThreadDiskWrites = StrictMode.allowThreadDiskWrites();
        try {
            long j = this.owner.getPreferences(this.appContext).getLong(this.key, 0L);
            if (j != 0) {
                this.value.set(new Date(j));
                if (!Apptimize.controlFlag) {
                    return;
                }
            }
            this.value.set(this.defValue);
        } finally {
            StrictMode.setThreadPolicy(threadPolicyAllowThreadDiskWrites);
        }
    }
}
