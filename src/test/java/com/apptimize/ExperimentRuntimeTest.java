/*
 * Covers three runtime pieces: the rollout tier that RolloutManager derives from its forced and
 * enabled options and a UUID, the SDK becoming ready when ExperimentsNotifyTask runs, and
 * GuardedListener gating app events through a ProcessGuard. Static flags on Apptimize are reached
 * by reflection and reset to false in finally blocks, so later tests start from a clean state.
 */
package com.apptimize;

import static org.junit.Assert.*;

import android.app.Activity;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rollout tiers, TestManager's public-API callbacks, and the guarded app-event listener. */
@RunWith(RobolectricTestRunner.class)
public class ExperimentRuntimeTest {
    @Rule
    public final SchedulerGate schedulerGate = new SchedulerGate();

    /**
     * Configures RolloutManager, then maps its numeric state back to the enum value; returns null
     * if no value matches.
     */
    private static RolloutState tier(boolean forced, boolean enabled, String uuid) {
        RolloutManager.configure(RuntimeEnvironment.getApplication(), uuid, new RolloutOptions(forced, enabled));
        for (RolloutState s : RolloutState.values()) if (s.getValue() == RolloutManager.getStateValue()) return s;
        return null;
    }

    @Test
    public void rolloutTierFollowsTheOptionsAndTheUuidBucket() {
        // The two UUIDs differ only in their last group. Unforced, low is expected to be active
        // and top inactive.
        String low = "123e4567-e89b-12d3-a456-000000000001", top = "123e4567-e89b-12d3-a456-00000fffffff";
        // A string that is not a UUID disables rollout even when enabled.
        assertEquals(RolloutState.DISABLED, tier(false, true, "not-a-uuid"));
        // Forcing activates the top UUID, which is inactive when unforced. Being active does not
        // make the tier full.
        assertEquals(RolloutState.ACTIVE, tier(true, true, top));
        assertTrue(RolloutManager.isActive());
        assertFalse(RolloutManager.isFull());
        // Disabled options win over forcing.
        assertEquals(RolloutState.DISABLED, tier(true, false, low));
        assertEquals(RolloutState.ACTIVE, tier(false, true, low));
        assertEquals(RolloutState.INACTIVE, tier(false, true, top));
        assertFalse(RolloutManager.isActive());
        assertEquals(RolloutState.DISABLED, tier(false, false, low));
        assertFalse(RolloutManager.isLimited());
    }

    @Test
    public void theSdkBecomesReadyOnTheFirstExperimentsProcessedOnly() throws Exception {
        TestManager tm = new TestManager(null);
        Field ready = Apptimize.class.getDeclaredField("ready");
        ready.setAccessible(true);
        tm.experimentsProcessedListeners.add(new ExperimentsListener());
        try {
            // The first run marks the SDK ready. After ready is cleared by hand, a second run
            // leaves it false, because firstExperimentsProcessed stays set; the finally block
            // clears that flag as well.
            new ExperimentsNotifyTask(tm).run();
            assertTrue(Apptimize.isReady());
            ((AtomicBoolean) ready.get(null)).set(false);
            new ExperimentsNotifyTask(tm).run();
            assertFalse(Apptimize.isReady());
        } finally {
            Apptimize.firstExperimentsProcessed.set(false);
            ((AtomicBoolean) ready.get(null)).set(false);
        }
    }

    @Test
    public void guardedListenerSkipsTheDelegateWhileTheGuardIsOn() throws Exception {
        ProcessGuard guard = new ProcessGuard(RuntimeEnvironment.getApplication(), null, false, false);
        List<String> calls = new ArrayList<>();
        AppEventListener delegate = new AppEventListener() {
            // The delegate turns the guard on during its own app event, so the second onAppEvent
            // never reaches it.
            public void onAppEvent() { calls.add("app"); guard.setEnabled(true); }
            public void onActivityEvent(Activity a) { calls.add("activity"); }
        };
        GuardedListener listener = new GuardedListener(guard, delegate);
        Field disabled = Apptimize.class.getDeclaredField("disabled");
        disabled.setAccessible(true);
        try {
            // With the guard on, the activity event is skipped; with it off, the event passes
            // through.
            guard.setEnabled(true);
            listener.onActivityEvent(null);
            guard.setEnabled(false);
            listener.onActivityEvent(null);
            assertFalse(Apptimize.isDisabled());
            listener.onAppEvent();
            // After the delegate has turned the guard on, the SDK reports itself disabled.
            assertTrue(Apptimize.isDisabled());
            listener.onAppEvent();
            // Exactly one activity call and one app call reached the delegate.
            assertEquals("[activity, app]", calls.toString());
        } finally {
            ((AtomicBoolean) disabled.get(null)).set(false);
        }
    }
}
