/*
 * Starts the SDK in a single process against stub metadata and event servers. It then checks two
 * things: how activity lifecycle events reach the app's listener and the network, and how runtime
 * configs change the process guard and logging. start registers a listener that records the
 * willRefreshMetadata flag of each foreground callback. awaitMetadataGets polls the metadata
 * stub's request count. Both stubs are stopped in finally blocks.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import stubs.EventServer;
import stubs.MetadataServer;

/** The process guard and the foreground tracking, as the start joins them. */
@RunWith(RobolectricTestRunner.class)
public class GuardLifecycleTest {
    @Rule
    public final SchedulerGate schedulerGate = new SchedulerGate();

    /**
     * Holds the argument of each onApptimizeForegrounded call, in call order.
     */
    private final List<Boolean> foregrounded = new ArrayList<>();
    private final Apptimize.MetadataStateChangedListener listener = new Apptimize.MetadataStateChangedListener() {
        @Override
        public void onMetadataStateChanged(EnumSet<?> flags) {
        }

        @Override
        public void onApptimizeForegrounded(boolean willRefreshMetadata) {
            foregrounded.add(willRefreshMetadata);
        }
    };
    private MetadataServer metadata;

    @Before
    public void setUp() throws Exception {
        metadata = new MetadataServer();
    }

    /**
     * The listener is added after the start, so callbacks fired during the start are not recorded.
     * The app must have no separate-process activity, which keeps this a single-process setup.
     */
    private ModuleRunner start(String eventUrl) throws Exception {
        ModuleRunner core = ApptimizeStartTest.startSingleProcess(
                new ApptimizeOptions().setEventUrl(eventUrl).setMetadataUrl(metadata.url("/metadata")));
        assertFalse(ContextUtils.hasSeparateProcessActivity(RuntimeEnvironment.getApplication()));
        core.testManager.metadataStateListeners.add(listener);
        return core;
    }

    private void awaitMetadataGets(int count) throws InterruptedException {
        // Waits up to 100 × 50 ms = 5 s, then asserts the exact count, so extra requests fail the
        // test as well.
        for (int i = 0; i < 100 && metadata.getCount() < count; i++) {
            Thread.sleep(50);
        }
        assertEquals(count, metadata.getCount());
    }

    @Test
    public void foregroundTellsTheAppAndSyncsTheMetadataAndBackgroundFlushesTheEvents() throws Exception {
        EventServer events = new EventServer();
        events.start();
        try {
            ModuleRunner core = start(events.url());
            // The start sends one event before any activity exists.
            assertEquals("the start's poll", 1, events.awaitEvents(1, 5000).size());
            awaitMetadataGets(1);

            ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
            // The first activity foregrounds the app with willRefreshMetadata true, and a second
            // metadata request follows.
            assertEquals(Collections.singletonList(true), foregrounded);
            awaitMetadataGets(2);

            // moving to another activity, and recreating one, keep the app in the foreground
            ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
            // The second activity is started before the first one stops, so no
            // background/foreground pair is seen, and the assertion below still finds one
            // callback.
            first.pause().stop();
            second.recreate();
            // Within 300 ms the deferred event has not been sent; the server holds only the
            // start's event.
            core.eventTracker.sendStatus("deferred", Collections.<String, Object>emptyMap());
            Thread.sleep(300);
            assertEquals("a deferred event waits for a flush", 1, events.events().size());
            second.pause().stop();
            assertEquals(Collections.singletonList(true), foregrounded);
            // Stopping the last activity sends the app to the background, which flushes the
            // deferred event as event index 1. No metadata request is made on the way there, so
            // the count stays at 2.
            List<JSONObject> got = events.awaitEvents(2, 5000);
            assertEquals("the background flushed it", "deferred", got.get(1).getString("name"));
            assertEquals(2, metadata.getCount());
        } finally {
            events.stop();
            metadata.stop();
        }
    }

    @Test
    public void aRuntimeConfigListingThisSdkTurnsTheGuardOnWhichThenWritesTheLogLines() throws Exception {
        try {
            ModuleRunner core = start(null);
            assertSame(core.guard, Logger.guard);
            assertTrue("a single process needs no guard", core.guard.isActive());
            // A config that lists this SDK's tag under "other" leaves the guard active and the SDK
            // enabled.
            core.configStore.apply(RuntimeConfig.fromJson(new JSONObject().put("other", new JSONArray().put(Util.getTag()))));
            assertTrue(core.guard.isActive());
            assertFalse(Apptimize.isDisabled());

            // the key of the config's tag list is hidden (blank)
            core.configStore.apply(RuntimeConfig.fromJson(new JSONObject().put("", new JSONArray().put(Util.getTag()))));
            // After the second config the guard is enabled but no longer active, the SDK reports
            // itself disabled, and a new activity produces no foreground callback.
            assertTrue(core.guard.isEnabled());
            assertFalse(core.guard.isActive());
            assertTrue(Apptimize.isDisabled());
            Robolectric.buildActivity(Activity.class).setup();
            assertTrue("the guarded callbacks are skipped", foregrounded.isEmpty());

            // forced on, the guard writes each line once, at its level, after the tag of this SDK
            ShadowLog.clear();
            Logger.warn("GuardTag", "line");
            Logger.debug("GuardTag", "below the app's level");
            List<ShadowLog.LogItem> lines = ShadowLog.getLogsForTag("GuardTag");
            assertEquals(1, lines.size());
            assertEquals(Log.WARN, lines.get(0).type);
            // The written message is this SDK's tag followed by the text; the debug line below the
            // app's level is not written.
            assertEquals(Util.getTag() + "line", lines.get(0).msg);
        } finally {
            // Disabled is a static flag, so it is reset for later tests.
            Apptimize.disabled.set(false);
            metadata.stop();
        }
    }
}
