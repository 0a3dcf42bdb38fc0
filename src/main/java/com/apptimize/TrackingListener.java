/*
 * Follows the activity lifecycle and, through the editor's scheduler, attaches the resumed
 * activity to the event reporter and detaches it on pause. Every other lifecycle event is ignored.
 */
package com.apptimize;

import android.app.Activity;

/**
 * In debug builds, gives the resumed activity to the event reporter, which streams its screen to the dashboard.
 */
class TrackingListener implements ActivityLifecycleListener {
    final ViewEditor editor;

    TrackingListener(ViewEditor editor) {
        this.editor = editor;
    }

    @Override
    public void onActivityCreated(Activity activity) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // A task is posted, not run here, so the attach happens wherever and whenever the
        // scheduler runs it.
        editor.scheduler.post(new ActivityAttachTask(editor.eventReporter, activity));
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Passing null detaches the paused activity, so the reporter does not keep the paused
        // activity.
        editor.scheduler.post(new ActivityAttachTask(editor.eventReporter, null));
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
