/*
 * Replays the opening of an activity's lifecycle on the callbacks wrapper, calling created,
 * started and resumed in that order; the tracker field is not read here.
 */
package com.apptimize;

import android.app.Activity;

class ActivityLifecycleTask extends SdkMessage {
    final ActivityTracker tracker;
    final ActivityCallbacksWrapper wrapper;
    final Activity activity;

    ActivityLifecycleTask(
            final ActivityTracker tracker,
            final ActivityCallbacksWrapper wrapper,
            final Activity activity) {
        this.tracker = tracker;
        this.wrapper = wrapper;
        this.activity = activity;
    }

    @Override
    public void run() {
        // A null saved-state bundle is passed, so the wrapper sees a fresh creation rather than
        // one restored from saved state.
        wrapper.onActivityCreated(activity, null);
        wrapper.onActivityStarted(activity);
        wrapper.onActivityResumed(activity);
    }
}
