package com.apptimize;

import android.app.Activity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells whether the app is in the foreground, and tells its listeners when that changes. Its
 * {@link TrackerLifecycleListener} keeps the started activities: when none is left (and none is being recreated), the
 * app has gone to the background. Through {@link GuardedLifecycleCallbacks} it hears activities resume (enter) and
 * pause (exit): an activity that resumes while the app is in the background brings it to the foreground.
 */
class ForegroundTracker implements ListenerHost, ActivityCallbacks {

    final Set<Activity> activities = new HashSet<Activity>();
    private final List<AppEventListener> listeners = new CopyOnWriteArrayList<AppEventListener>();
    private final ActivityEvents events;
    private final ProcessGuard guard;
    private Activity current;
    private boolean foreground;

    ForegroundTracker(ActivityEvents events, ProcessGuard guard) {
        this.events = events;
        this.guard = guard;
    }

    /** Starts listening to the activities; run on the main thread (see {@link StarterRunTask}). */
    void start() {
        events.addListener(new TrackerLifecycleListener(this));
        events.addListener(new LifecycleCallbacksAdapter(new GuardedLifecycleCallbacks(guard, this)));
    }

    /** The listener is told when the app comes to the foreground and when it goes to the background. */
    @Override
    public void registerListener(AppEventListener listener) {
        listeners.add(listener);
    }

    synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    synchronized void updateActivity(Activity activity) {
        current = activity;
    }

    /** Whether the last activity seen is being recreated (a configuration change), so the app stays active. */
    @Override
    public synchronized boolean isActive() {
        return current != null && current.isChangingConfigurations();
    }

    synchronized boolean isForeground() {
        return foreground;
    }

    /** An activity resumed: if the app was in the background, it is in the foreground now. */
    @Override
    public void onActivityEnter(Activity activity) {
        synchronized (this) {
            if (foreground) {
                return;
            }
            foreground = true;
        }
        for (AppEventListener listener : listeners) {
            listener.onActivityEvent(activity);
        }
    }

    /** An activity paused: it is the last one seen. */
    @Override
    public void onActivityExit(Activity activity) {
        updateActivity(activity);
    }

    /** The app has gone to the background. */
    @Override
    public void onBackground() {
        synchronized (this) {
            if (!foreground) {
                return;
            }
            foreground = false;
        }
        for (AppEventListener listener : listeners) {
            listener.onAppEvent();
        }
    }

    static void activityResumed(ForegroundTracker tracker, Activity activity) {
        tracker.addActivity(activity);
        tracker.updateActivity(activity);
    }

    static void checkBackground(ForegroundTracker tracker, boolean background) {
        if (background) {
            tracker.onBackground();
        }
    }
}
