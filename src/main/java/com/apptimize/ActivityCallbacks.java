package com.apptimize;

import android.app.Activity;

/** Callbacks for the app going to the background and for activities entering and leaving. */
interface ActivityCallbacks {
    void onBackground();

    void onActivityEnter(Activity activity);

    void onActivityExit(Activity activity);
}
