/*
 * Robolectric tests that drive real activity lifecycles and check what ActivityTracker hands its
 * listeners and what ForegroundTracker concludes. Listeners are dynamic proxies that record each
 * callback's name, so the tests compare plain lists of event names. The first test resets the
 * tracker singleton and checks that two listeners each receive six events in order. The second
 * walks through switching between activities, recreation for a configuration change, and an
 * activity finished in onCreate.
 */
package com.apptimize;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityTrackerTest {
    @Rule
    public final SchedulerGate schedulerGate = new SchedulerGate();

    /** An activity that finishes itself in onCreate, so the framework destroys it without starting or stopping it. */
    public static class FinishingActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Finishing here is what lets the test destroy the activity straight after create.
            finish();
        }
    }

    /**
     * Every interface call, whatever the method, passes its name minus the onActivity prefix to
     * onEvent, so onActivityPaused becomes Paused. The handler returns null, which a proxy allows
     * for void methods.
     */
    private static ActivityLifecycleListener listener(java.util.function.Consumer<String> onEvent) {
        return (ActivityLifecycleListener) Proxy.newProxyInstance(ActivityLifecycleListener.class.getClassLoader(),
                new Class<?>[]{ActivityLifecycleListener.class}, (proxy, method, args) -> {
                    onEvent.accept(method.getName().substring("onActivity".length()));
                    return null;
                });
    }

    @Test
    public void trackerFansTheLifecycleOutToEveryListenerOnce() throws Exception {
        Field cached = ActivityTracker.class.getDeclaredField("instance");
        cached.setAccessible(true);
        cached.set(null, null); // a tracker left by an earlier test belongs to another Application

        Application app = RuntimeEnvironment.getApplication();
        ActivityTracker tracker = ActivityTracker.getInstance(app);
        // Clearing the field above forces this first getInstance to build a fresh tracker, and the
        // second call must return that same one.
        assertSame("the tracker is made once per process", tracker, ActivityTracker.getInstance(app));
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        tracker.addListener(listener(first::add));
        tracker.addListener(listener(second::add));

        // setup() runs create, start and resume among its steps, and the chained calls finish the
        // lifecycle, giving the six expected events.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        controller.pause().stop().destroy();

        List<String> expected = Arrays.asList("Created", "Started", "Resumed", "Paused", "Stopped", "Destroyed");
        assertEquals(expected, first);
        assertEquals(expected, second);
    }

    @Test
    public void foregroundTrackerFollowsStartedActivities() {
        Application app = RuntimeEnvironment.getApplication();
        // Built directly rather than through getInstance, so this test has its own instance.
        ActivityTracker tracker = new ActivityTracker(app, app.getClassLoader());
        ForegroundTracker foreground = new ForegroundTracker(tracker, null);
        // The ForegroundTracker is started on the main thread and waited for; with no activity
        // started yet it reports background.
        MainThread.runAndWait(new StarterRunTask(foreground));
        assertFalse(foreground.isForeground());

        ActivityController<Activity> a = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(foreground.isForeground());
        // moving from one activity to the next keeps the app in the foreground
        ActivityController<Activity> b = Robolectric.buildActivity(Activity.class).setup();
        // a stops while b is still started, so the app stays in the foreground.
        a.pause().stop();
        assertTrue(foreground.isForeground());
        b.pause().stop();
        assertFalse("no started activity left: background", foreground.isForeground());
        assertTrue(foreground.activities.isEmpty());

        // while an activity is recreated for a configuration change the app stays in the foreground
        List<Boolean> whenStopped = new ArrayList<>();
        // Records the foreground state at each Stopped event. recreate stops the old instance
        // once, and the expected [true] shows the app was still in the foreground at that moment.
        tracker.addListener(listener(event -> {
            if (event.equals("Stopped")) whenStopped.add(foreground.isForeground());
        }));
        b = Robolectric.buildActivity(Activity.class).setup();
        b.recreate();
        assertEquals(Arrays.asList(true), whenStopped);
        b.pause().stop().destroy();
        assertFalse(foreground.isForeground());

        // an activity finished in onCreate is destroyed without being stopped: it must not be kept
        Robolectric.buildActivity(FinishingActivity.class).create().destroy();
        assertTrue(foreground.activities.isEmpty());
        assertFalse(foreground.isForeground());
    }
}
