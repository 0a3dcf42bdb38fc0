/*
 * Forwards activity lifecycle callbacks to a ForegroundTracker. Created is treated as started and
 * destroyed as stopped, so the tracker's activity set grows on start and shrinks on stop, and the
 * background check runs once the set empties.
 */
package com.apptimize;

import android.app.Activity;

class TrackerLifecycleListener implements ActivityLifecycleListener {

    final ForegroundTracker tracker;

    TrackerLifecycleListener(ForegroundTracker foregroundTracker) {
        this.tracker = foregroundTracker;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        tracker.addActivity(activity);
        // Started activities are added to the set and their state is updated; resume and pause
        // only update.
        tracker.updateActivity(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ForegroundTracker.activityResumed(tracker, activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        tracker.updateActivity(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // If stop already removed the activity, the contains check makes this call return without
        // a second background check.
        onActivityStopped(activity);
    }

    @Override
    public void onActivityCreated(Activity activity) {
        onActivityStarted(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        boolean shouldReschedule = false;
        // Locking the tracker keeps the contains, remove and isEmpty steps atomic against other
        // threads. The background check runs after the lock is released.
        synchronized (tracker) {
            if (!tracker.activities.contains(activity))
                return;

            tracker.activities.remove(activity);
            // Only the removal that empties the set triggers the background check.
            shouldReschedule = tracker.activities.isEmpty();
        }
        if (shouldReschedule)
            ForegroundTracker.checkBackground(tracker, !tracker.isActive());
    }
}
