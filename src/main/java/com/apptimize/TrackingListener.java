package com.apptimize;

import android.app.Activity;

/**
 * In debug builds, gives the resumed activity to the event reporter, which streams its screen to the dashboard.
 */
class TrackingListener implements ActivityCallbacks2 {
    final ViewEditor outer;

    TrackingListener(ViewEditor outer) {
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
        outer.scheduler.post(new ActivityAttachTask(outer.eventReporter, activity));
    }

    @Override
    public void onActivityPaused(Activity activity) {
        outer.scheduler.post(new ActivityAttachTask(outer.eventReporter, null));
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
