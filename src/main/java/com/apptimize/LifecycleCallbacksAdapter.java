/*
 * Passes only resume and pause to the wrapped callbacks, as enter and exit. The other five
 * lifecycle calls are empty, so the callbacks see only when an activity reaches the foreground and
 * when it leaves.
 */
package com.apptimize;

import android.app.Activity;

/** Hands an activity's resume (enter) and pause (exit) to {@link ActivityCallbacks}. */
class LifecycleCallbacksAdapter implements ActivityLifecycleListener {
    final ActivityCallbacks callbacks;

    LifecycleCallbacksAdapter(ActivityCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Create, start, save-state, stop and destroy do nothing here.
     */
    @Override
    public void onActivityCreated(Activity activity) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        callbacks.onActivityEnter(activity);
    }

    /**
     * Exit is signalled on pause, not on stop, so on a switch between activities one activity's
     * exit comes before the next one's enter.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        callbacks.onActivityExit(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
