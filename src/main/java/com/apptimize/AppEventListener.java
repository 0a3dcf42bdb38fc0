package com.apptimize;

import android.app.Activity;

/** Told of app and activity events. */
interface AppEventListener {
    void onAppEvent();

    void onActivityEvent(Activity activity);
}
