/*
 * Handles the editor's work around two activity lifecycle events and leaves the rest empty. On
 * resume it attaches listeners for trackable activities that have a window. On destroy it removes
 * the activity's views.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

/**
 * Builds the root node of each resumed activity and drops it when the activity is destroyed.
 */
class ConfigListener implements ActivityLifecycleListener {
    final ViewEditor editor;

    ConfigListener(ViewEditor editor) {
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
        editor.getActivityActions(activity);
        // Only trackable activities with a window get listeners; checking for null first keeps
        // getDecorView from throwing.
        if (editor.isTrackable(activity) && activity.getWindow() != null) {
            View decor = activity.getWindow().getDecorView();
            editor.attachListeners(editor.getActivityView(activity), decor);
        }
        // The editor's resume handling runs whether or not listeners were attached.
        editor.onActivityResumed(activity);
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
        // The activity's views are removed before the editor's own destroy handling runs.
        editor.removeActivityViews(activity);
        editor.onActivityDestroyed(activity);
    }
}
