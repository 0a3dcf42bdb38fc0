/*
 * Exercises the persistence pieces over a MemoryStore and the Robolectric application:
 * SettingsStore saving and reloading results, PrefsManager in both shared-preferences and file
 * mode, flag files read through StorageUtils, SnapshotLoader on empty storage, and ProcessGuard's
 * switch. env builds the SdkContext each of them takes, with its own worker looper and runtime
 * config defaults applied.
 */
package com.apptimize;

import static org.junit.Assert.*;
import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.util.*;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings, preferences and flag files: what the SDK keeps between runs. */
@RunWith(RobolectricTestRunner.class)
public class ConfigStorageTest {
    @Rule
    public final SchedulerGate schedulerGate = new SchedulerGate();

    /** Key/value storage for the tests: the SQLite store's SQL and names are hidden (blank), so it cannot open. */
    static class MemoryStore implements EventStore, StorageProvider {
        /**
         * Holds the committed data. Access synchronizes on this map because delayed flushes commit
         * from the worker thread.
         */
        final Map<String, String> values = new HashMap<>();

        public StorageProvider getStorage() { return this; }
        public void reset() { values.clear(); }
        public EventCursor openCursor() { return openWriter(); }
        /**
         * Each writer buffers its puts and removes in its own pending map, recording a removal as
         * null, and nothing reaches values until commit. For one key the last write wins. The
         * event methods are no-ops, and openCursor returns a writer too, since these tests only
         * use key/value storage.
         */
        public StoreWriter openWriter() {
            final Map<String, String> pending = new HashMap<>();
            return new StoreWriter() {
                public void putValue(String k, String v) { pending.put(k, v); }
                public void removeValue(String k) { pending.put(k, null); }
                public void addEvents(List<EventRecord> e) { }
                public void deleteEvents(List<JSONObject> e) { }
                // Reads see committed values only, so a put that has not been committed is not
                // visible yet.
                public String getValue(String k) { synchronized (values) { return values.get(k); } }
                public List<JSONObject> readAll() { return null; }
                public void close() { }
                public JSONObject readFirst() { return null; }
                public int count() { return 0; }
                public void commit() {
                    synchronized (values) {
                        for (Map.Entry<String, String> e : pending.entrySet()) {
                            if (e.getValue() == null) values.remove(e.getKey()); else values.put(e.getKey(), e.getValue());
                        }
                    }
                }
            };
        }
    }

    /** The services context as the SDK builds it, with its runtime config store (defaults applied: enabled). */
    static SdkContext env(ApptimizeOptions options) {
        // Each call starts a new worker looper thread and a session stamped with the current time.
        SdkContext env = new SdkContext(options, new SdkWorker(WorkerLooperThread.create().getLooper()),
                new TaskScheduler(), new SdkSession(System.currentTimeMillis(), 1, 1), "client", "1.0");
        RuntimeConfigStore config = new RuntimeConfigStore(env, "s1");
        env.setConfigStore(config);
        config.applyDefaults();
        return env;
    }

    private static AssignmentResults results(long id) {
        Map<Long, VariantSnapshot> assigned = new HashMap<>();
        assigned.put(id, new VariantSnapshot(id, 1L, 2L));
        // One assigned variant plus one remaining snapshot (id 9), which the reload below counts.
        return new AssignmentResults(assigned, new ArrayList<>(Collections.singletonList(new VariantSnapshot(9L, 3L, 4L))), 5L);
    }

    @Test
    public void settingsStoreSavesRegisteredSettingsAndLoadsThemBack() throws Exception {
        SdkContext env = env(new ApptimizeOptions());
        MemoryStore storage = new MemoryStore();
        ResultsStore first = new ResultsStore(storage, env);
        SettingsStore settings = new SettingsStore(first, storage, env);
        settings.register(SettingsStore.jsonObjectParser, new ResultsSetting(first, env));
        first.results = results(7L);
        settings.saveAll();
        // One registered setting gives exactly one stored key.
        assertEquals(1, storage.values.size());

        // A new ResultsStore reads its results back from storage when built.
        ResultsStore second = new ResultsStore(storage, env);
        assertEquals(Collections.singleton(7L), second.getResults().getAssignments().keySet());
        assertEquals(1, second.getResults().getRemaining().size());
        // no value: the stored one is deleted; a delayed flush writes on the worker thread
        first.results = null;
        settings.saveAll();
        assertTrue(storage.values.isEmpty());
        first.results = results(8L);
        // The write happens later on the worker thread, so the loop waits up to 100 × 20 ms for
        // it.
        settings.scheduleFlush(10);
        for (int i = 0; i < 100 && storage.values.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals(1, storage.values.size());
        // unreadable stored value: nothing is applied; a closed store neither loads nor saves
        String key = storage.values.keySet().iterator().next();
        storage.values.put(key, "{broken");
        // Malformed JSON under the key leaves the results null instead of throwing.
        ResultsStore third = new ResultsStore(storage, env);
        assertNull(third.getResults());
        settings.remove(key);
        assertTrue(storage.values.isEmpty());
        // After close, saveAll writes nothing even though first.results is set.
        settings.close();
        settings.saveAll();
        assertTrue(storage.values.isEmpty());
        // storage turned off by the options: nothing is written
        SettingsStore off = new SettingsStore(first, storage, env(new ApptimizeOptions().setStorageEnabled(false)));
        off.register(SettingsStore.jsonObjectParser, new ResultsSetting(first, env));
        off.saveAll();
        assertTrue(storage.values.isEmpty());
    }

    @Test
    public void prefsManagerKeepsValuesInSharedPreferences() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        PrefsManager.init(env(new ApptimizeOptions()));
        PrefsManager prefs = PrefsManager.getInstance();
        prefs.putBoolean(ctx, "b", true);
        prefs.putLong(ctx, "l", 42L);
        prefs.putString(ctx, "s", "text");
        prefs.putDate(ctx, "d", new Date(123456L));
        assertTrue(prefs.getBoolean(ctx, "b", false));
        assertEquals(42L, prefs.getLong(ctx, "l", 0L));
        assertEquals("text", prefs.getString(ctx, "s", null));
        assertEquals(new Date(123456L), prefs.getDate(ctx, "d", null));
        assertEquals("dflt", prefs.getString(ctx, "missing", "dflt"));
        assertNull(prefs.getDate(ctx, "missing", null));
        prefs.clearAll(ctx);
        assertFalse(prefs.getBoolean(ctx, "b", false));
        // After clearAll, each read returns its default.
        assertEquals(-1L, prefs.getLong(ctx, "l", -1L));

        // the lock file's name is hidden, so file storage names the files directory, which cannot be locked: a read
        // whose transaction fails answers its default
        java.lang.reflect.Field instance = PrefsManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A stored 42 exists, yet the file-mode read below answers its default of 7.
        prefs.putLong(ctx, "l", 42L);
        instance.set(null, null);
        try {
            PrefsManager.init(env(new ApptimizeOptions()));
            PrefsManager locked = PrefsManager.getInstance();
            locked.useFileStorage(ctx);
            assertTrue(locked.getBoolean(ctx, "b", true));
            assertEquals(7L, locked.getLong(ctx, "l", 7L));
            assertEquals("dflt", locked.getString(ctx, "s", "dflt"));
        } finally {
            instance.set(null, prefs);
        }
    }

    @Test
    public void flagFilesAreReadDeletedAndOptionallyRecreated() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        SdkContext env = env(new ApptimizeOptions());
        File file = StorageUtils.getFile(ctx, "flag");
        assertEquals(ctx.getFilesDir(), file.getParentFile());
        try (FileWriter w = new FileWriter(file)) { w.write("on"); }
        // A fixed modification time lets the test check the timestamp read back.
        file.setLastModified(1_600_000_000_000L);

        // createStore takes the file's modification time and deletes the file, so a second call
        // finds nothing and returns null.
        FileFlagInfo read = StorageUtils.createStore(ctx, env, "flag");
        assertEquals(1_600_000_000_000L, read.getTimestamp().getTime());
        assertFalse(file.exists());
        assertNull(StorageUtils.createStore(ctx, env, "flag"));

        try (FileWriter w = new FileWriter(file)) { w.write("again"); }
        // loadStore returns a result and leaves the file in place but empty.
        assertNotNull(StorageUtils.loadStore(ctx, env, "flag"));
        assertTrue(file.exists());
        assertEquals(0, file.length());
    }

    @Test
    public void cachedResultsSnapshotLoadsNothingFromEmptyStorage() {
        assertNull(SnapshotLoader.load(new MemoryStore(), env(new ApptimizeOptions())));
    }

    @Test
    public void processGuardGuardsLoggingInSingleProcessMode() {
        Context ctx = RuntimeEnvironment.getApplication();
        // With both flags false the guard starts disabled but active, so logging, cache writes and
        // cache reads all decline. Enabling it makes it inactive and lets logging go through.
        ProcessGuard guard = new ProcessGuard(ctx, env(new ApptimizeOptions()), false, false);
        assertFalse(guard.isEnabled());
        assertTrue(guard.isActive());
        assertFalse(guard.logIfEnabled(ApptimizeOptions.LogLevel.INFO, "t", "m"));
        assertFalse(guard.writeCache("k"));
        assertNull(guard.readCacheFile());
        guard.setEnabled(true);
        assertFalse(guard.isActive());
        assertTrue(guard.logIfEnabled(ApptimizeOptions.LogLevel.ERROR, "t", "m"));
    }
}
