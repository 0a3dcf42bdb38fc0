/*
 * Adapts the framework's activity lifecycle callbacks to the SDK's ActivityLifecycleListener by
 * calling, for each callback, the method of the same name on every entry of the tracker's
 * listeners, in list order. The Bundle arguments are not passed on, since the SDK interface takes
 * only the Activity. The listeners field is read at each event, so listeners added later hear the
 * next event.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Forwards the framework's activity callbacks to every listener of the {@link ActivityTracker}. */
class ActivityCallbacksWrapper implements Application.ActivityLifecycleCallbacks {
    final ActivityTracker tracker;

    ActivityCallbacksWrapper(ActivityTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // A listener that throws ends the loop, so the listeners after it miss this event.
        for (ActivityLifecycleListener listener : tracker.listeners) {
            listener.onActivityCreated(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (ActivityLifecycleListener listener : tracker.listeners) {
            listener.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (ActivityLifecycleListener listener : tracker.listeners) {
            listener.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (ActivityLifecycleListener listener : tracker.listeners) {
            listener.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (ActivityLifecycleListener listener : tracker.listeners) {
            // outState is dropped here, so listeners cannot add to the saved instance state.
            listener.onActivitySaveInstanceState(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (ActivityLifecycleListener listener : tracker.listeners) {
            listener.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (ActivityLifecycleListener listener : tracker.listeners) {
            listener.onActivityDestroyed(activity);
        }
    }
}
