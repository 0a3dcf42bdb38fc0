/*
 * Carries events from EventQueue through to a local event server stub, with an in-memory store for
 * persistence and a single-thread scheduler driving the persisting buffer. setUp builds one
 * SdkContext with a worker looper, a session of fixed values, an applied default runtime config,
 * an attribute store and the buffer. queue(url) adds queues that share those parts, and tearDown
 * stops all of them. Uploads and persistence run on other threads, so tests poll with waitFor or
 * sleep before asserting. The later tests start the whole SDK through ApptimizeStartTest and check
 * the same path end to end.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.EventServer;

/** Events from the event queue to the event server, through the uploader's event thread, the buffer and the store. */
@RunWith(RobolectricTestRunner.class)
public class EventPipelineTest {
    @Rule
    public final SchedulerGate schedulerGate = new SchedulerGate();

    /**
     * The event store for these tests. The SDK's own (EventDatabaseHelper) cannot open: its file name and its SQL
     * are hidden (blank) strings. Rows are JSON by id plus key/value pairs; writes are kept on a committed close.
     */
    static class MemoryStore implements EventStore, StorageProvider {
        /**
         * TreeMap keeps events ordered by id, so readFirst returns the event with the lowest id.
         */
        final Map<Long, JSONObject> events = new TreeMap<>();
        final Map<String, String> values = new HashMap<>();
        /** The thread that last wrote or deleted a stored value. */
        volatile Thread valueWriter;

        public StorageProvider getStorage() { return this; }
        public synchronized void reset() { events.clear(); values.clear(); }
        /**
         * A cursor is a writer that is never committed, so reading through it never changes the
         * stored maps.
         */
        public EventCursor openCursor() { return openWriter(); }

        /**
         * Each writer works on copies taken under the store's lock; its changes reach the shared
         * maps only when commit is followed by close.
         */
        public synchronized StoreWriter openWriter() {
            final Map<Long, JSONObject> ev = new TreeMap<>(events);
            final Map<String, String> kv = new HashMap<>(values);
            return new StoreWriter() {
                boolean committed;
                // Records the writing thread on every put and remove, which the worker-thread test
                // compares against the SDK worker.
                public void putValue(String k, String v) { kv.put(k, v); valueWriter = Thread.currentThread(); }
                public void removeValue(String k) { kv.remove(k); valueWriter = Thread.currentThread(); }
                public void addEvents(List<EventRecord> list) {
                    for (EventRecord r : list) {
                        // toJson's exception is rethrown unchecked, so one bad record aborts the
                        // whole addEvents call.
                        try { ev.put(r.id, r.toJson()); } catch (Exception e) { throw new RuntimeException(e); }
                    }
                }
                public void deleteEvents(List<JSONObject> list) {
                    // Events are matched by their id field; an object without one reads as id 0
                    // through optLong.
                    for (JSONObject o : list) ev.remove(o.optLong("id"));
                }
                public String getValue(String k) { return kv.get(k); }
                public List<JSONObject> readAll() { return new ArrayList<>(ev.values()); }
                public JSONObject readFirst() { return ev.isEmpty() ? null : ev.values().iterator().next(); }
                public int count() { return ev.size(); }
                public void commit() { committed = true; }
                // On a committed close the shared maps are replaced wholesale by this writer's
                // copies; an uncommitted close drops them.
                public void close() {
                    if (committed) synchronized (MemoryStore.this) {
                        events.clear(); events.putAll(ev); values.clear(); values.putAll(kv);
                    }
                }
            };
        }

        synchronized int eventCount() { return events.size(); }
        synchronized int valueCount() { return values.size(); }
    }

    /**
     * Interfaces shaped like other libraries' event calls, used only as proxy targets in the
     * forwarding test.
     */
    interface BundleApi { void logEvent(String name, Bundle params); }
    interface MapApi { void track(String name, Map<String, Object> props); }
    interface JsonApi { void track(String name, JSONObject props); }

    EventServer server = new EventServer();
    MemoryStore store = new MemoryStore();
    /**
     * The buffer runs on this scheduler; tearDown shuts it down after the queues stop.
     */
    ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    SdkContext env;
    AttributeStore tracker;
    EventPersister buffer;
    List<EventQueue> queues = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server.start();
        // The session values 1000, 3 and 7 come back as the uploaded event's timestamp,
        // claimNumerator and claimDenominator in the first test.
        env = new SdkContext(new ApptimizeOptions(), new SdkWorker(WorkerLooperThread.create().getLooper()),
                new TaskScheduler(), new SdkSession(1000L, 3, 7), "key", "1.0");
        RuntimeConfigStore config = new RuntimeConfigStore(env, "s");
        env.setConfigStore(config);
        // applyDefaults enables the config, as ConfigSyncTest checks, before any queue records
        // events.
        config.applyDefaults();
        tracker = new AttributeStore(store, env);
        // The buffer is started on the test scheduler and shared by every queue built afterwards.
        buffer = EventPersister.start(store, env, scheduler);
    }

    @After
    public void tearDown() {
        for (EventQueue q : queues) q.stop();
        scheduler.shutdownNow();
        server.stop();
    }

    EventQueue queue(String url) throws Exception {
        // Each queue gets its own sender for url but shares the store, attributes and buffer, so
        // events one queue failed to upload are sent by a later queue, as the rejected-uploads
        // test relies on.
        EventQueue q = new EventQueue(store, tracker, new EventSender(new URL(url)), env, buffer,
                new TaskExecutor(ThreadPool.executor));
        q.start();
        // Kept so tearDown can stop every queue a test created.
        queues.add(q);
        return q;
    }

    static Map<String, Object> map(String key, Object value) {
        Map<String, Object> m = new HashMap<>();
        m.put(key, value);
        return m;
    }

    /**
     * Polls every 20 ms until done returns true or ms elapse; it does not fail on timeout, so
     * callers assert afterwards.
     */
    void waitFor(java.util.concurrent.Callable<Boolean> done, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!done.call() && System.currentTimeMillis() < end) Thread.sleep(20);
    }

    /**
     * Keys events by their type field; a later event of the same type replaces an earlier one.
     */
    static Map<String, JSONObject> byType(List<JSONObject> events) {
        Map<String, JSONObject> m = new HashMap<>();
        for (JSONObject e : events) m.put(e.optString("type"), e);
        return m;
    }

    @Test
    public void trackedEventIsStampedUploadedAndDeletedOnSuccess() throws Exception {
        // An active attribute stored before tracking is copied into the event's attributes object.
        assertTrue(tracker.tryStore(EventType.ACTIVE, map("plan", "gold")));
        EventQueue q = queue(server.url());
        q.setSessionId("session-1");
        q.track("purchase", EventSource.APP, map("item", "book"));

        List<JSONObject> got = server.awaitEvents(1, 5000);
        assertEquals(1, got.size());
        JSONObject e = got.get(0);
        assertEquals("purchase", e.getString("name"));
        assertEquals("APP", e.getString("source"));
        assertEquals("book", e.getJSONObject("data").getString("item"));
        assertEquals("gold", e.getJSONObject("attributes").getString("plan"));
        assertEquals(3, e.getLong("claimNumerator"));
        assertEquals(7, e.getLong("claimDenominator"));
        assertEquals(1000, e.getLong("timestamp"));
        assertEquals(Collections.singletonList("session-1"), server.sessionIds());
        // Deleting after the server accepts happens on another thread, hence the wait before the
        // count.
        waitFor(() -> store.eventCount() == 0, 2000);
        assertEquals("accepted events are deleted", 0, store.eventCount());
    }

    @Test
    public void rejectedOrFailedUploadsKeepTheEventsForTheNextUpload() throws Exception {
        // The /missing path answers 404, so the event stays in the store.
        queue(server.url().replace("/events", "/missing")).track("rejected", EventSource.APP, map("n", 1));
        waitFor(() -> store.eventCount() == 1, 2000);
        // A server started and stopped at once gives a URL that refuses connections.
        EventServer down = new EventServer();
        down.start();
        String deadUrl = down.url();
        down.stop();
        queue(deadUrl).track("unreachable", EventSource.APP, map("n", 2));
        // 700 ms lets both failed uploads finish before the store is counted.
        Thread.sleep(700);
        assertEquals("a 404 and a refused connection delete nothing", 2, store.eventCount());

        // A working queue uploads all three stored events: the two kept ones plus its own.
        queue(server.url()).track("accepted", EventSource.APP, map("n", 3));
        List<JSONObject> got = server.awaitEvents(3, 5000);
        Set<String> names = new HashSet<>();
        for (JSONObject e : got) names.add(e.getString("name"));
        assertEquals(new HashSet<>(Arrays.asList("rejected", "unreachable", "accepted")), names);
        waitFor(() -> store.eventCount() == 0, 2000);
        assertEquals(0, store.eventCount());
    }

    @Test
    public void eachKindOfEventIsBuiltWithItsDataAndDeferredOnesWaitForTheNextUpload() throws Exception {
        EventQueue q = queue(server.url());
        TimeTriple triple = new TimeTriple(5, 6, 7);
        // These three calls are deferred: recorded but not sent until some other upload happens.
        q.sendStatus("status", map("k", "v"));
        q.sendReset();
        q.sendBatch(Collections.singletonList(new AttributeMap(map("a", "b"))));
        Thread.sleep(500);
        assertTrue("deferred events are not uploaded on their own", server.events().isEmpty());

        // The next four calls trigger an upload, so 3 deferred plus 4 gives the 7 events awaited
        // below, one of each type.
        q.sendRecord(triple);
        q.sendRecordsByType(2, new HashSet<>(Arrays.asList(1L, 2L)), Collections.singletonList(triple));
        q.sendRecords(Collections.singleton(3L), Arrays.asList(triple, triple));
        q.sendPoll();
        Map<String, JSONObject> got = byType(server.awaitEvents(7, 5000));
        assertEquals(new HashSet<>(Arrays.asList("KeyedRequest", "ActionRequest", "BatchRequest", "RecordsRequest",
                "PagedRequest", "IdRequest", "BaseRequest")), got.keySet());
        assertEquals("status", got.get("KeyedRequest").getString("name"));
        assertEquals("v", got.get("KeyedRequest").getJSONObject("data").getString("k"));
        assertEquals("b", got.get("BatchRequest").getJSONArray("events").getJSONObject(0).getString("a"));
        // recordId 5 comes from the first value of the TimeTriple(5, 6, 7).
        assertEquals(5, got.get("RecordsRequest").getLong("recordId"));
        // index is the first argument of sendRecordsByType, and ids holds the two values from its
        // set.
        assertEquals(2, got.get("PagedRequest").getInt("index"));
        assertEquals(2, got.get("PagedRequest").getJSONArray("ids").length());
        assertEquals(3, got.get("IdRequest").getJSONArray("ids").getLong(0));
        // Two triples were passed to sendRecords, so records has length 2.
        assertEquals(2, got.get("IdRequest").getJSONArray("records").length());
        // claimDenominator 7 comes from the session built in setUp.
        assertEquals(7, got.get("BaseRequest").getLong("claimDenominator"));
    }

    @Test
    public void filteredSourcesAreDroppedClearDeletesStoredEventsAndStopEndsRecording() throws Exception {
        // Leaves one event in the store that no upload can remove, so clear has something to
        // delete.
        queue(server.url().replace("/events", "/missing")).track("old", EventSource.APP, map("n", 0));
        waitFor(() -> store.eventCount() == 1, 2000);
        EventQueue q = queue(server.url());
        // clear empties the store before it returns, so the count is checked with no wait.
        q.clear();
        assertEquals(0, store.eventCount());
        Thread.sleep(200); // events are dropped until the event thread has seen the clearing end

        // Filters name the sources to drop: BUNDLE events are discarded and MAP events still pass.
        q.setFilters(EnumSet.of(EventSource.BUNDLE));
        q.track("hidden", EventSource.BUNDLE, map("n", 1));
        q.track("shown", EventSource.MAP, map("n", 2));
        server.awaitEvents(1, 5000);
        // An extra wait so a late upload of the hidden event would still be seen before the
        // single-event assert.
        Thread.sleep(300);
        assertEquals(1, server.events().size());
        assertEquals("shown", server.events().get(0).getString("name"));

        // After stop, tracking neither uploads nor stores the event, as both counts below show.
        q.stop();
        q.track("late", EventSource.APP, map("n", 3));
        Thread.sleep(500);
        assertEquals(1, server.events().size());
        assertEquals(0, store.eventCount());
    }

    @Test
    public void otherLibrariesEventCallsAreForwardedThroughProxies() throws Exception {
        ModuleRunner runner = new ModuleRunner(RuntimeEnvironment.getApplication(), "key", new ApptimizeOptions());
        // Replaces the runner's event tracker with a test queue, so forwarded calls reach the stub
        // server.
        runner.eventTracker = queue(server.url());
        ClassLoader loader = getClass().getClassLoader();
        // Each proxy sends every interface call to its handler, which forwards it to the runner's
        // event tracker with the given source.
        BundleApi bundleApi = (BundleApi) Proxy.newProxyInstance(loader, new Class<?>[]{BundleApi.class},
                new BundleEventHandler(runner, EventSource.BUNDLE));
        MapApi mapApi = (MapApi) Proxy.newProxyInstance(loader, new Class<?>[]{MapApi.class},
                new MapEventHandler(runner, EventSource.MAP));
        JsonApi jsonApi = (JsonApi) Proxy.newProxyInstance(loader, new Class<?>[]{JsonApi.class},
                new JsonEventHandler(runner));

        Bundle bundle = new Bundle();
        bundle.putString("x", "1");
        // An event with an empty name is dropped, so only three events arrive.
        bundleApi.logEvent("", bundle);
        bundleApi.logEvent("fromBundle", bundle);
        // A null map still produces an event, with an empty data object.
        mapApi.track("fromMap", null);
        // The JSON handler takes no source argument and tags its events JSON.
        jsonApi.track("fromJson", new JSONObject().put("s", "v"));

        Map<String, JSONObject> got = new HashMap<>();
        for (JSONObject e : server.awaitEvents(3, 5000)) got.put(e.getString("name"), e);
        assertEquals(new HashSet<>(Arrays.asList("fromBundle", "fromMap", "fromJson")), got.keySet());
        assertEquals("BUNDLE", got.get("fromBundle").getString("source"));
        assertEquals("1", got.get("fromBundle").getJSONObject("data").getString("x"));
        assertEquals("MAP", got.get("fromMap").getString("source"));
        assertEquals(0, got.get("fromMap").getJSONObject("data").length());
        assertEquals("JSON", got.get("fromJson").getString("source"));
        assertEquals("v", got.get("fromJson").getJSONObject("data").getString("s"));
    }

    @Test
    public void bufferedEventsArePersistedByTheBufferOnItsOwn() throws Exception {
        // A deferred event is persisted by the buffer on its own: it reaches the store within 4 s
        // while the server receives nothing.
        queue(server.url()).sendStatus("deferred", map("k", "v"));
        waitFor(() -> store.eventCount() == 1, 4000);
        assertEquals(1, store.eventCount());
        assertTrue(server.events().isEmpty());
    }

    @Test
    public void userAttributesAreKeptByCategoryAndSavedForTheNextStart() throws Exception {
        assertTrue(tracker.tryStore(EventType.ACTIVE, map("plan", "gold")));
        // tryStore returns false when the value is unchanged.
        assertFalse("same value again: no change", tracker.tryStore(EventType.ACTIVE, map("plan", "gold")));
        assertTrue(tracker.tryStore(EventType.EXPIRED, map("old", "x")));
        // defaultFilter yields the active attributes only, not the expired ones.
        assertEquals(map("plan", "gold"), tracker.getByFilter(AttributeProfile.defaultFilter()));

        // stop runs synchronously on the SDK worker, and the saved values appear in the store
        // afterwards.
        env.getWorker().runSync(new SdkMessage() {
            @Override
            public void run() {
                tracker.stop();
            }
        });
        waitFor(() -> store.valueCount() > 0, 4000);
        // A new AttributeStore over the same store reads back both categories saved by stop.
        AttributeStore next = new AttributeStore(store, env);
        assertEquals("gold", next.getActive().get("plan"));
        assertEquals("x", next.getExpired().get("old"));

        // store(EventType.ACTIVE) on the fresh instance empties the active category while the
        // expired value x stays.
        next.store(EventType.ACTIVE);
        assertTrue(next.getActive().isEmpty());
        assertEquals("x", next.getValue(EventType.EXPIRED, "old"));
    }

    @Test
    public void theDelayedSaveThatTheStartSchedulesRunsOnTheSdkWorkerThread() throws Exception {
        ModuleRunner core = ApptimizeStartTest.start(new ApptimizeOptions());
        MemoryStore stored = (MemoryStore) core.store;
        // Cleared so that only a write made after this point counts.
        stored.valueWriter = null;
        final Thread[] worker = new Thread[1];
        // runSync on the worker records which thread the worker uses.
        core.env.getWorker().runSync(new SdkMessage() {
            @Override
            public void run() {
                worker[0] = Thread.currentThread();
            }
        });
        waitFor(() -> stored.valueWriter != null, 4000);
        // The delayed save wrote from that same worker thread.
        assertSame(worker[0], stored.valueWriter);
    }

    @Test
    public void agentLinesAreFlushedShortlyAfterEvenWhenOneWriterFails() throws Exception {
        final java.util.concurrent.atomic.AtomicInteger flushes = new java.util.concurrent.atomic.AtomicInteger();
        // A writer whose flush throws, to show one failing writer does not stop the other being
        // flushed.
        java.io.StringWriter failing = new java.io.StringWriter() {
            @Override public void flush() { throw new IllegalStateException("disk full"); }
        };
        java.io.StringWriter records = new java.io.StringWriter() {
            @Override public void flush() { flushes.incrementAndGet(); }
        };
        // AgentHooks.current is the static hook that report and record use; the finally block
        // resets it to null.
        AgentHooks hooks = new AgentHooks(failing, records);
        AgentHooks.current = hooks;
        try {
            AgentHooks.report("a");
            // Only the record line lands in records, written with a trailing newline.
            AgentHooks.record("b");
            waitFor(() -> flushes.get() > 0, 3000);
            // Exactly one flush despite the other writer's flush throwing.
            assertEquals(1, flushes.get());
            assertEquals("b\n", records.toString());
            AgentHooks.record("c");
            waitFor(() -> flushes.get() > 1, 3000);
            assertEquals("a flush is scheduled again after the last one ran", 2, flushes.get());
        } finally {
            AgentHooks.current = null;
        }
    }

    @Test
    public void theStartUploadsTheRecordedEventsOnASchedule() throws Exception {
        ModuleRunner core = ApptimizeStartTest.start(new ApptimizeOptions().setEventUrl(server.url()));
        // Waits for the start's first upload before adding more.
        server.awaitEvents(1, 5000);
        Thread.sleep(300); // the start's poll is answered and nothing else is left to upload
        core.eventTracker.sendStatus("deferred", map("k", "v"));
        // Shortens the flush period to 100 ms so the schedule uploads the deferred status; the
        // finally block cancels the schedule.
        core.flushSchedule.updatePeriod(100L, true);
        try {
            List<JSONObject> got = server.awaitEvents(2, 5000);
            assertEquals(2, got.size());
            // The deferred status arrives second, after the start's first event.
            assertEquals("deferred", got.get(1).getString("name"));
        } finally {
            core.flushSchedule.cancel();
        }
    }

    @Test
    public void eventsTrackedWhileTheRuntimeConfigIsOffLeaveTheEventThreadAliveForTheNextOnes() throws Exception {
        ModuleRunner core = ApptimizeStartTest.start(new ApptimizeOptions().setEventUrl(server.url()));
        server.awaitEvents(1, 5000);
        // A runtime config with ENABLED false turns recording off.
        core.configStore.apply(RuntimeConfig.fromJson(new JSONObject().put(RuntimeConfig.ENABLED, false)));
        core.eventTracker.track("while_off", EventSource.APP, map("k", "v"));
        Thread.sleep(300); // the event thread has handled it while recording is off
        core.configStore.apply(RuntimeConfig.fromJson(new JSONObject().put(RuntimeConfig.ENABLED, true)));
        core.eventTracker.track("after_on", EventSource.APP, map("k", "v"));
        // An explicit flush, so after_on is uploaded without waiting for the schedule.
        core.flush();
        List<JSONObject> got = server.awaitEvents(2, 5000);
        assertEquals(2, got.size());
        assertEquals("after_on", got.get(1).getString("name"));
        // The second upload still carries the session id of the start's runtime config.
        assertEquals("the start's session", core.configStore.getConfig().getSessionId(), server.sessionIds().get(1));
    }

    @Test
    public void aContextThatIsNoApplicationStartsWithTheEventBufferForItsActivities() throws Exception {
        // ActivityTracker's static instance is cleared by reflection so this start cannot reuse
        // one set by earlier tests; the finally block restores it.
        Field instance = ActivityTracker.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object tracker = instance.get(null);
        instance.set(null, null);
        try {
            // Clears the global core and the disabled flag before setup runs with the new core.
            Apptimize.manager.core = null;
            Apptimize.disabled.set(false);
            // A context whose getApplicationContext returns itself, so the SDK is started from a
            // context that is not an Application.
            ModuleRunner core = new ModuleRunner(new PairingTest.PrefsContext(RuntimeEnvironment.getApplication()) {
                @Override
                public Context getApplicationContext() {
                    return this;
                }
            }, "app-key", new ApptimizeOptions()) {
                // After the normal settings load, both stores are swapped for in-memory ones.
                @Override
                void loadSettings() {
                    super.loadSettings();
                    store = new MemoryStore();
                    defaultStore = new MemoryStore();
                }
            };
            Apptimize.setup(core);
            assertSame(core, Apptimize.manager.core);
            // Such a context gets no activity tracker; its activity events go to an
            // ActivityEventBuffer instead.
            assertNull(core.activityTracker);
            assertTrue(core.activityEvents instanceof ActivityEventBuffer);
        } finally {
            instance.set(null, tracker);
        }
    }
}
