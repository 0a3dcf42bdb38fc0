package com.apptimize;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

/** Tells whether the app is in the foreground: it is while at least one of its activities is started. */
class ForegroundTracker {

    final Set<Activity> activities = new HashSet<Activity>();
    private final ActivityEvents events;
    private Activity current;
    private boolean foreground;

    ForegroundTracker(ActivityEvents events) {
        this.events = events;
    }

    /** Starts listening to the activities; run on the main thread (see {@link StarterRunTask}). */
    void start() {
        events.addListener(new TrackerLifecycleListener(this, null));
    }

    synchronized void addActivity(Activity activity) {
        activities.add(activity);
        foreground = true;
    }

    synchronized void updateActivity(Activity activity) {
        current = activity;
    }

    /** Whether the last activity seen is being recreated (a configuration change), so the app stays active. */
    synchronized boolean isActive() {
        return current != null && current.isChangingConfigurations();
    }

    synchronized boolean isForeground() {
        return foreground;
    }

    static void access$400(ForegroundTracker tracker, Activity activity) {
        tracker.addActivity(activity);
        tracker.updateActivity(activity);
    }

    static void access$700(ForegroundTracker tracker, boolean background) {
        if (background) {
            synchronized (tracker) {
                tracker.foreground = false;
            }
        }
    }
}
