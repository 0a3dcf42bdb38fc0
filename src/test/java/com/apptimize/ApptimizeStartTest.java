package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.IBinder;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.EventServer;

/** The start: the ten steps of ModuleStepRunner build and start every part, joined as the SDK joins them. */
@RunWith(RobolectricTestRunner.class)
public class ApptimizeStartTest {
    @Rule
    public final SchedulerGate schedulerGate = new SchedulerGate();

    @Test
    public void theTenStepsStartEveryPartAndTrackedEventsReachTheServer() throws Exception {
        EventServer server = new EventServer();
        server.start();
        try {
            ModuleRunner core = start(new ApptimizeOptions().setEventUrl(server.url()));
            assertTrue(core == Apptimize.manager.core);
            assertTrue(core.env.getConfig().isEnabled());
            assertNotNull(PrefsManager.getInstance());
            assertNotNull(core.activityTracker);
            assertNotNull(core.foregroundTracker);
            assertNotNull(core.viewTracker);
            assertNotNull(core.configManager);
            assertNotNull(core.commands);
            assertTrue(core.pairing.isPairingEnabled());

            core.eventTracker.track("signup", EventSource.APP, Collections.<String, Object>singletonMap("plan", "free"));
            core.flush();
            // The start's own poll comes first.
            List<JSONObject> got = server.awaitEvents(2, 5000);
            assertEquals(2, got.size());
            assertEquals("signup", got.get(1).getString("name"));
            assertEquals("free", got.get(1).getJSONObject("data").getString("plan"));
        } finally {
            server.stop();
        }
    }

    /**
     * Starts the SDK through {@link Apptimize#setup} as an app does. The names of the event database, its SQL and the
     * preference keys are hidden strings, so the start is given in-memory stores and preferences that keep each value
     * type apart.
     */
    static ModuleRunner start(ApptimizeOptions options) {
        return start(options, new StartContext());
    }

    /** Starts the SDK in the given app, whose preferences are kept from an earlier start. */
    static ModuleRunner start(ApptimizeOptions options, StartContext context) {
        Application app = RuntimeEnvironment.getApplication();
        IBinder service = Robolectric.buildService(ApptimizeService.class).create().get()
                .onBind(new Intent(app, ApptimizeService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ApptimizeService.class), service);
        Apptimize.manager.core = null;
        Apptimize.disabled.set(false);
        ModuleRunner core = new ModuleRunner(context, "app-key", options) {
            @Override
            void loadSettings() {
                super.loadSettings();
                store = new EventPipelineTest.MemoryStore();
                defaultStore = new EventPipelineTest.MemoryStore();
            }
        };
        Apptimize.setup(core);
        return core;
    }

    /**
     * Starts the SDK in a single-process app (its activity runs in the application's process, so the process guard
     * stays off). The start's context stands in for the app, whose activity callbacks go to the tracker the start made.
     */
    static ModuleRunner startSingleProcess(ApptimizeOptions options) throws Exception {
        return startSingleProcess(options, new StartContext());
    }

    static ModuleRunner startSingleProcess(ApptimizeOptions options, StartContext context) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityInfo activity = new ActivityInfo();
        activity.name = Activity.class.getName();
        activity.packageName = app.getPackageName();
        activity.processName = app.getApplicationInfo().processName;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(activity);
        Field cached = ActivityTracker.class.getDeclaredField("instance");
        cached.setAccessible(true);
        cached.set(null, null); // a tracker left by an earlier test belongs to another Application
        ModuleRunner core = start(options, context);
        app.registerActivityLifecycleCallbacks(new ActivityCallbacksWrapper(core.activityTracker));
        return core;
    }

    static class StartContext extends Application {
        final PairingTest.Prefs prefs = new PairingTest.Prefs();

        StartContext() {
            attachBaseContext(RuntimeEnvironment.getApplication());
        }

        @Override
        public Context getApplicationContext() {
            return this;
        }

        @Override
        public SharedPreferences getSharedPreferences(String name, int mode) {
            return prefs;
        }
    }
}
