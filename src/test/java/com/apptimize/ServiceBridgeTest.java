/*
 * Runs several ApptimizeServiceBridge instances in one Robolectric process against a single
 * ApptimizeService, each bridge built while ShadowProcess reports a different pid. setUp creates
 * the service, the worker on its own looper thread and the notifier that all bridges share. Tests
 * act through requestSync, shutdown and sendUnregister. They then wait with await or settle, which
 * idle the main looper between 10 ms sleeps so that work posted there gets to run. Results are
 * read from each bridge's serviceMessenger and shutdownSent fields and from the global
 * Apptimize.isDisabled.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/** Two processes of one app talk through the bound sync service: they register, sync, unregister and shut down. */
@RunWith(RobolectricTestRunner.class)
public class ServiceBridgeTest {
    @Rule
    public final SchedulerGate schedulerGate = new SchedulerGate();

    private Application app;
    private SdkWorker worker;
    private EventNotifier notifier;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ApptimizeService service = Robolectric.buildService(ApptimizeService.class).create().get();
        IBinder binder = service.onBind(new Intent(app, ApptimizeService.class));
        // The binder is registered under the service's component, so every bindService in the test
        // reaches this one service instance. That shared service is what lets the bridges hear
        // each other.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ApptimizeService.class), binder);
        worker = new SdkWorker(WorkerLooperThread.create().getLooper());
        notifier = new DiagnosticNotifier(new SdkContext(new ApptimizeOptions(), worker, null, null, "c", "1"));
    }

    private ApptimizeServiceBridge bridge(int pid) {
        // The pid is set before the constructor runs, so each bridge is made under its own pid. It
        // stays set afterwards, which is why the unregister test sets it back before acting for
        // the first bridge.
        ShadowProcess.setPid(pid);
        return new ApptimizeServiceBridge(worker, app, notifier);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        await(condition, 3000);
    }

    /**
     * The condition is checked before any idling, so a condition that is already true returns at
     * once. Each later round idles the main looper and sleeps 10 ms, and the test fails once the
     * deadline has passed.
     */
    private static void await(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Twenty rounds of idling plus a 10 ms sleep, about 200 ms, for work that no field shows, such
     * as another process registering.
     */
    private static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void shutdownFromOneProcessDisablesTheOthers() throws Exception {
        final ApptimizeServiceBridge first = bridge(101);
        ApptimizeServiceBridge second = bridge(202);
        first.requestSync();
        await(() -> first.serviceMessenger != null);
        second.requestSync();
        settle();

        second.shutdown();
        await(() -> first.shutdownSent);
        assertTrue(Apptimize.isDisabled());
    }

    @Test
    public void aMessageWhoseBindFailsIsDroppedAndTheNextOneBindsAgain() throws Exception {
        final AtomicInteger binds = new AtomicInteger();
        ShadowProcess.setPid(101);
        final ApptimizeServiceBridge bridge = new ApptimizeServiceBridge(worker, new ContextWrapper(app) {
            @Override
            public boolean bindService(Intent service, ServiceConnection conn, int flags) {
                // The first call returns false without reaching the real bindService, because &&
                // stops there; every later call binds. A count of 2 therefore means one dropped
                // attempt and one successful bind.
                return binds.incrementAndGet() > 1 && super.bindService(service, conn, flags);
            }
        }, notifier);
        bridge.requestSync();
        bridge.requestSync();
        // The wait covers a whole connect timeout plus the usual 3 s, in case the second bind only
        // comes after the first attempt times out.
        await(() -> bridge.serviceMessenger != null, ApptimizeServiceBridge.CONNECT_TIMEOUT_SECONDS * 1000 + 3000);
        assertEquals(2, binds.get());
    }

    @Test
    public void unregisteredProcessNoLongerHearsTheOthers() throws Exception {
        final ApptimizeServiceBridge first = bridge(101);
        final ApptimizeServiceBridge second = bridge(202);
        final ApptimizeServiceBridge third = bridge(303);
        first.requestSync();
        second.requestSync();
        third.requestSync();
        await(() -> first.serviceMessenger != null && second.serviceMessenger != null
                && third.serviceMessenger != null);
        settle();
        // Back to pid 101, so the unregister goes out as the first bridge's process.
        ShadowProcess.setPid(101);
        first.sendUnregister();
        settle();

        third.shutdown();
        await(() -> second.shutdownSent);
        // Gives a late shutdown time to reach the first bridge before asserting that it never did.
        settle();
        assertFalse(first.shutdownSent);
    }
}
