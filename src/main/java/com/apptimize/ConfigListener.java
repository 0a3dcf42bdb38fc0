package com.apptimize;

import android.app.Activity;
import android.view.View;

/**
 * Builds the root node of each resumed activity and drops it when the activity is destroyed.
 */
class ConfigListener implements ActivityCallbacks2 {
    final ViewEditor outer;

    ConfigListener(ViewEditor outer) {
        this.outer = outer;
    }

    @Override
    public void onActivityCreated(Activity activity) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        outer.getActivityActions(activity);
        if (outer.isTrackable(activity) && activity.getWindow() != null) {
            View decor = activity.getWindow().getDecorView();
            outer.attachListeners(outer.getActivityView(activity), decor);
        }
        outer.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        outer.removeActivityViews(activity);
        outer.onActivityDestroyed(activity);
    }
}
