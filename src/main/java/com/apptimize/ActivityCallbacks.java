package com.apptimize;

import android.app.Activity;

/** Callbacks for the app's events and for activities entering and leaving. */
interface ActivityCallbacks {
    void onEvent();

    void onActivityEnter(Activity activity);

    void onActivityExit(Activity activity);
}
