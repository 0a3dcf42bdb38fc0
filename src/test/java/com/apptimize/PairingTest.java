/*
 * Exercises DevicePairingManager against a stub pairing server. The tests cover the pairing code
 * and its expiry in preferences, and the poll that completes pairing once the server holds a claim
 * for the code. They also cover settings that turn pairing off or skip it, and a broadcast that
 * pairs the device and opens the dashboard link. The unit tests use PrefsContext, whose in-memory
 * Prefs keep values apart by type. The start tests point the SDK at the stub through a system
 * property cleared in finally. Poll counts on the server show which calls reach the network.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.DashboardServer;
import stubs.PairingServer;

/** Device pairing: the pairing code, the poll to the pairing server, the stored paired state, the link it enables. */
@RunWith(RobolectricTestRunner.class)
public class PairingTest {
    @Rule
    public final SchedulerGate schedulerGate = new SchedulerGate();

    private PairingServer server;
    private PrefsContext context;
    private ApptimizeOptions options;
    private SdkContext configuration;

    @Before
    public void setUp() throws Exception {
        server = new PairingServer();
        PrefsManager.init(null);
        context = new PrefsContext(RuntimeEnvironment.getApplication());
        options = new ApptimizeOptions();
        // The configuration has no worker, scheduler or session; only the options and the client
        // strings are given.
        configuration = new SdkContext(options, null, null, null, "client", "1.0");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Always points pairing at the stub and adds at most one extra override.
     */
    private Properties config(String key, String value) {
        Properties config = new Properties();
        config.setProperty(ConfigOverrides.PAIRING_URL, server.url());
        if (key != null) {
            config.setProperty(key, value);
        }
        return config;
    }

    /**
     * "app-key" is the key that the tests pass to server.claim, so a claim made under it is found
     * by the poll.
     */
    private DevicePairingManager manager(Properties config) {
        return new DevicePairingManager(context, configuration, "user-1", "secret", "app-key", new ApiClient(),
                options, config);
    }

    @Test
    public void aCodeClaimedBeforeTheStartPairsTheDeviceAndThePairingIsKept() throws Exception {
        System.setProperty(ConfigOverrides.PAIRING_URL, server.url());
        try {
            ApptimizeStartTest.StartContext app = new ApptimizeStartTest.StartContext();
            // The code is generated and claimed before the start, so the start's own poll already
            // finds the claim.
            String code = DevicePairingManager.generatePairingCode(app);
            server.claim("app-key", code);
            ModuleRunner core = ApptimizeStartTest.startSingleProcess(new ApptimizeOptions(), app);
            // Waits up to 150 × 20 ms = 3 s for the pairing to complete.
            for (int i = 0; i < 150 && !core.pairing.paired.get(); i++) {
                Thread.sleep(20);
            }
            assertTrue(core.pairing.paired.get());
            assertEquals(1, server.polls().size());
            JSONObject poll = server.polls().get(0);
            assertEquals(code, poll.getString("pairingCode"));
            // The poll sends the install id as its userId.
            assertEquals(core.installId, poll.getString("userId"));

            // A second start on the same context reads the stored pairing and makes no new poll.
            assertTrue(ApptimizeStartTest.startSingleProcess(new ApptimizeOptions(), app).pairing.paired.get());
            assertEquals("the stored pairing needs no poll", 1, server.polls().size());
        } finally {
            System.clearProperty(ConfigOverrides.PAIRING_URL);
        }
    }

    @Test
    public void codeLifecycleUnclaimedExtendedAndExpired() throws Exception {
        // With no code stored, both calls fail without a poll; the first poll is counted only
        // after a code exists.
        assertNull(DevicePairingManager.getPairingCodeAndExtend(context));
        assertFalse(manager(config(null, null)).completePairing());

        String code = DevicePairingManager.generatePairingCode(context);
        // An unclaimed code costs one poll and leaves the device unpaired.
        assertFalse(manager(config(null, null)).completePairing());
        assertEquals(1, server.polls().size());

        // Every stored Long is moved to one second in the past, so the code's expiry has passed.
        // The getters then return null, and completePairing makes no further poll.
        context.prefs.expireDates();
        assertNull(DevicePairingManager.getPairingCode(context));
        assertNull(DevicePairingManager.getPairingCodeAndExtend(context));
        DevicePairingManager expired = manager(config(null, null));
        assertFalse(expired.isPaired());
        assertFalse(expired.completePairing());
        assertEquals(1, server.polls().size());

        // A freshly generated code is returned by both getters, and extending it keeps the same
        // code.
        code = DevicePairingManager.generatePairingCode(context);
        assertEquals(code, DevicePairingManager.getPairingCodeAndExtend(context));
        assertEquals(code, DevicePairingManager.getPairingCode(context));
    }

    @Test
    public void settingsDecideWhetherPairingIsNeeded() throws Exception {
        // A code exists, so any call that reaches the network would show up as a poll.
        DevicePairingManager.generatePairingCode(context);
        // The override false disables pairing, options set to false do too, and skipping pairing
        // does not count as paired; none of these polls.
        DevicePairingManager disabled = manager(config(ConfigOverrides.DEVICE_PAIRING_ENABLED, "false"));
        assertFalse(disabled.isPairingEnabled());
        assertFalse(disabled.completePairing());
        options.setDevicePairingEnabled(false);
        assertFalse(manager(config(null, null)).isPairingEnabled());
        assertFalse(manager(config(ConfigOverrides.SKIP_PAIRING, "true")).isPaired());
        assertEquals(0, server.polls().size());

        // The override true wins over options set to false: pairing is enabled and polls once, and
        // without a claim it fails.
        DevicePairingManager enabled = manager(config(ConfigOverrides.DEVICE_PAIRING_ENABLED, "true"));
        assertTrue(enabled.isPairingEnabled());
        assertFalse(enabled.completePairing());
        assertEquals(1, server.polls().size());

        options.setDevicePairingEnabled(true);
        // With pairing enabled in the options, skipping makes completePairing succeed without a
        // poll.
        assertTrue(manager(config(ConfigOverrides.SKIP_PAIRING, "true")).completePairing());
        assertEquals(1, server.polls().size());
    }

    @Test
    public void aPairingBroadcastWithTheCodeClaimedPairsTheDeviceAndOpensTheDashboardLink() throws Exception {
        DashboardServer dashboard = new DashboardServer();
        System.setProperty(ConfigOverrides.PAIRING_URL, server.url());
        try {
            ModuleRunner core = ApptimizeStartTest.startSingleProcess(
                    new ApptimizeOptions().setDashboardUrl(dashboard.url()));
            Robolectric.buildActivity(Activity.class).setup();
            String code = DevicePairingManager.generatePairingCode(core.context);
            server.claim("app-key", code);
            // a poll with an older code that has not answered is dropped
            core.pairing.pendingTask.set(new FutureTask<Object>(() -> null));
            // Before the broadcast, the dashboard gets no request within 300 ms.
            assertNull("not paired yet", dashboard.nextRequest(300));

            // The broadcast's action is derived from the context. Idling the main looper delivers
            // it, which leads to one poll with the new code and a dashboard request.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PairingReceiver.action(core.context)));
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(dashboard.nextRequest(3000));
            assertTrue(core.pairing.paired.get());
            assertEquals(1, server.polls().size());
            assertEquals(code, server.polls().get(0).getString("pairingCode"));
        } finally {
            System.clearProperty(ConfigOverrides.PAIRING_URL);
            dashboard.stop();
        }
    }

    /** Keeps each preference type apart, so that the stored code, expiry and flag do not hide each other. */
    static class PrefsContext extends ContextWrapper {
        /**
         * One in-memory store serves every preference name.
         */
        final Prefs prefs = new Prefs();

        PrefsContext(Context base) {
            super(base);
        }

        @Override
        public Context getApplicationContext() {
            // Returning itself keeps code that goes through the application context on this store.
            return this;
        }

        @Override
        public SharedPreferences getSharedPreferences(String name, int mode) {
            // Every preference file name maps to the same Prefs.
            return prefs;
        }
    }

    /**
     * Serves as both reader and editor: edit returns itself and each put takes effect at once, so
     * commit and apply have nothing left to write.
     */
    static class Prefs implements SharedPreferences, SharedPreferences.Editor {
        final Map<String, Object> values = new HashMap<String, Object>();

        /**
         * Keys are prefixed with the type's simple name. For example, putLong("x", 5L) is stored
         * under "Longx", so getString("x", d) reads "Stringx" and returns d.
         */
        private Object get(String key, Class<?> type, Object def) {
            Object value = values.get(type.getSimpleName() + key);
            return value != null ? value : def;
        }

        private Editor put(String key, Object value) {
            // The prefix comes from the value's runtime class, so a boxed Long lands under the
            // same "Long" prefix that getLong reads.
            values.put(value.getClass().getSimpleName() + key, value);
            return this;
        }

        /**
         * Treats every stored Long as an expiry time and sets it to the current time minus 1000
         * ms.
         */
        synchronized void expireDates() {
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                if (entry.getValue() instanceof Long) {
                    entry.setValue(System.currentTimeMillis() - 1000);
                }
            }
        }

        public Map<String, ?> getAll() { return values; }
        public String getString(String key, String def) { return (String) get(key, String.class, def); }
        public Set<String> getStringSet(String key, Set<String> def) { return def; }
        public int getInt(String key, int def) { return (Integer) get(key, Integer.class, def); }
        public long getLong(String key, long def) { return (Long) get(key, Long.class, def); }
        public float getFloat(String key, float def) { return (Float) get(key, Float.class, def); }
        public boolean getBoolean(String key, boolean def) { return (Boolean) get(key, Boolean.class, def); }
        public boolean contains(String key) { return false; }
        public Editor edit() { return this; }
        public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener l) { }
        public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener l) { }
        public Editor putString(String key, String value) { return put(key, value); }
        public Editor putStringSet(String key, Set<String> value) { return this; }
        public Editor putInt(String key, int value) { return put(key, value); }
        public Editor putLong(String key, long value) { return put(key, value); }
        public Editor putFloat(String key, float value) { return put(key, value); }
        public Editor putBoolean(String key, boolean value) { return put(key, value); }
        public Editor remove(String key) { return this; }
        public Editor clear() { values.clear(); return this; }
        public boolean commit() { return true; }
        public void apply() { }
    }
}
