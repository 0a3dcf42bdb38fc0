package com.apptimize;

import android.app.Activity;

/**
 * An SDK listener for the activity lifecycle (the framework's callbacks without the Bundle), registered with
 * {@link ActivityEvents#addListener}.
 */
public interface ActivityLifecycleListener {
    void onActivityCreated(Activity activity);

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivitySaveInstanceState(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivityDestroyed(Activity activity);
}
