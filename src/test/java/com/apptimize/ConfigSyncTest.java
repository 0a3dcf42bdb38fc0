/*
 * Exercises the metadata sync manager against a local metadata server stub and an in-memory
 * session store. Refresh, close and URL-fetch tasks run directly on the test thread. State changes
 * reach the test through a listener registered on one shared TestManager. Every manager comes from
 * sync(retryMs), so between tests only the retry delay varies and the other delay stays at 60 000
 * ms. Because notifications and retries happen on other threads, the tests poll the recorded lists
 * and the server's request count with await or short sleeps before asserting.
 */
package com.apptimize;

import static org.junit.Assert.*;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.apptimize.ConfigStorageTest.MemoryStore;
import stubs.LookupServer;
import stubs.MetadataServer;
import static com.apptimize.ConfigManagerTest.await;

/** The metadata sync manager and its tasks: downloads, lookups, state for the app's listeners, rescheduling. */
@RunWith(RobolectricTestRunner.class)
public class ConfigSyncTest {
    @Rule
    public final SchedulerGate schedulerGate = new SchedulerGate();

    private MetadataServer server;
    private SdkContext env;
    private TestManager testManager;
    private ConfigSession session;
    private MemoryStore storage;
    /**
     * CopyOnWriteArrayList lets listener callbacks from other threads append while the test thread
     * reads and polls the list.
     */
    private final List<EnumSet<?>> states = new CopyOnWriteArrayList<>();
    private final List<Boolean> foregrounds = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new MetadataServer();
        env = ConfigStorageTest.env(new ApptimizeOptions());
        // One TestManager is shared by every manager a test builds, and its listener list is how
        // published states reach the two recorded lists.
        testManager = new TestManager(null);
        testManager.metadataStateListeners.add(new Apptimize.MetadataStateChangedListener() {
            public void onMetadataStateChanged(EnumSet<?> flags) { states.add(flags); }
            public void onApptimizeForegrounded(boolean refresh) { foregrounds.add(refresh); }
        });
        storage = new MemoryStore();
        // The session writes into the in-memory store, so a test can check what closing saved by
        // counting storage.values.
        session = new ConfigSession(storage, env, true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a manager aimed at the stub's /metadata path; retryMs is how soon a failed download
     * is tried again, which the first test checks by waiting for a second request with a 100 ms
     * setting.
     */
    private MetadataSyncManager sync(long retryMs) {
        return new MetadataSyncManager(env, testManager, new ApiClient(), server.url("/metadata"), session, 60_000L, retryMs);
    }

    @Test
    public void refreshDownloadsMetadataPublishesStateAndRetriesAFailure() throws Exception {
        // Valid JSON that is not metadata, so the download reaches the server but the manager does
        // not become loaded.
        server.putDocument("/metadata", "{\"not\":\"metadata\"}");
        MetadataSyncManager sync = sync(100L);
        new MetadataRefreshTask(sync, env).run();
        // At least one rather than exactly one, because the short retry may already have fired by
        // the time this runs.
        assertTrue(server.getCount() >= 1);
        assertFalse(sync.isLoaded());
        // States are published asynchronously, so the test waits for the first one before reading
        // it.
        await(() -> states.size() >= 1);
        assertFalse(states.get(0).contains(MetadataState.UP_TO_DATE));
        // the failed download is retried after the short delay
        await(() -> server.getCount() >= 2);
        // The count check below relies on this manager sending no further retries once it is
        // closed.
        sync.onClosed();
        // turned off by the runtime config: no download at all
        int count = server.getCount();
        // No applyDefaults call here, whereas the next test calls it before isEnabled reads true.
        env.setConfigStore(new RuntimeConfigStore(env, "s2"));
        new MetadataRefreshTask(sync(1L), env).run();
        // A 1 ms retry and a 100 ms wait give any request, first try or retry, time to reach the
        // server before the counts are compared.
        Thread.sleep(100);
        assertEquals(count, server.getCount());
    }

    @Test
    public void closingTheSessionSavesItAndStopsTheSyncs() throws Exception {
        MetadataSyncManager sync = sync(50L);
        RuntimeConfigStore config = new RuntimeConfigStore(env, "s3");
        env.setConfigStore(config);
        // Registering the manager as the config's listener is what lets setConfig further down
        // reach it.
        config.setListener(sync);
        // applyDefaults is what enables the config and sets session id s3, as the two asserts
        // check.
        config.applyDefaults();
        assertTrue(config.getConfig().isEnabled());
        assertEquals("s3", config.getConfig().getSessionId());
        session.setContext(new ConfigContext("app", "n", "1", "c", "1", ConfigManagerTest.experiment(1, 7L),
                new HashSet<Long>(), "tag", false));
        // Reschedules both sync types with true flags before closing; with a 50 ms retry and a 200
        // ms wait, a sync that survived the close would show up as a server request.
        sync.reschedule(SyncTypes.TYPE_B, true, SyncTypes.TYPE_C, true);
        new SessionCloseTask(sync).run();
        // Exactly one value is written by the close task: the session context set just above.
        assertEquals(1, storage.values.size());
        Thread.sleep(200);
        assertEquals(0, server.getCount());
        // the runtime config turning the SDK off stops the scheduled syncs too
        sync.reschedule(SyncTypes.TYPE_B, true, SyncTypes.TYPE_C, true);
        // The empty config keeps session id s3, as the next assert shows.
        config.setConfig(RuntimeConfig.empty());
        assertEquals("s3", config.getConfig().getSessionId());
        Thread.sleep(200);
        assertEquals(0, server.getCount());
    }

    @Test
    public void targetingUrlLookupsKeepTheResponsesByUrl() throws Exception {
        LookupServer lookups = new LookupServer();
        try {
            lookups.putDocument("/a", "yes");
            MetadataSyncManager sync = sync(60_000L);
            // Only /a has a document, so /b drops out of the responses and the map holds a single
            // entry.
            List<String> urls = Arrays.asList(lookups.url("/a"), lookups.url("/b"));
            // Responses are kept under the key h1; an unknown key such as h2 returns an empty map
            // rather than null.
            new UrlFetchTask(sync, urls, new ApiClient(), "h1").run();
            assertEquals(Collections.singletonMap(lookups.url("/a"), "yes"), sync.getResponses("h1"));
            assertTrue(sync.getResponses("h2").isEmpty());
            // publish sends one state to the listener, and after the finished fetch that state has
            // no REFRESHING flag.
            sync.publish();
            await(() -> states.size() == 1);
            assertFalse(states.get(0).contains(MetadataState.REFRESHING));
            // stream fetch on a network thread
            final AtomicReference<String> body = new AtomicReference<>();
            // body is read straight after this call with no wait, so the callback has run by then;
            // status 200 and text yes concatenate to 200yes.
            new UrlFetcher(new ApiClient()).fetch(lookups.url("/a"), new FetchCallback() {
                void onResponse(String url, int status, String text) { body.set(status + text); }
                void onFailure(String url, Exception e) { body.set("failed"); }
            });
            assertEquals("200yes", body.get());
        } finally {
            lookups.stop();
        }
    }

    @Test
    public void experimentStateTasksReachTestManagerAndAppListeners() throws Exception {
        // Each task is run directly and makes exactly one listener call, so each recorded list
        // holds a single entry.
        new ForegroundNotifyTask(testManager, true).run();
        new MetadataStateNotifier(testManager, EnumSet.of(MetadataState.AVAILABLE)).run();
        assertEquals(Collections.singletonList(true), foregrounds);
        assertEquals(Collections.singletonList(EnumSet.of(MetadataState.AVAILABLE)), states);
    }

    @Test
    public void theStartSyncsTheMetadataAndTurningTheSdkOffSavesTheSession() throws Exception {
        // Not JSON at all, so the start's download cannot load.
        server.putDocument("/metadata", "no json");
        ModuleRunner core = ApptimizeStartTest.start(new ApptimizeOptions().setMetadataUrl(server.url("/metadata")));
        // Polls up to 200 times 10 ms, about 2 s, for the start's first download.
        for (int i = 0; i < 200 && server.getCount() == 0; i++) Thread.sleep(10);
        assertEquals(1, server.getCount());
        assertFalse(core.metadataSync.isLoaded());
        core.session.setContext(new ConfigContext("app", "n", "1", "c", "1", ConfigManagerTest.experiment(1, 7L),
                new HashSet<Long>(), "tag", false));
        // Turning the SDK off through the runtime config saves the session context under
        // configContext in the core's store.
        core.configStore.setConfig(RuntimeConfig.empty());
        // The start used here stores into EventPipelineTest's in-memory store, hence the cast.
        assertTrue(((EventPipelineTest.MemoryStore) core.store).values.containsKey("configContext"));
    }

    @Test
    public void metadataIsHandedOnWithItsUrlListOnceEveryLookupHasAnswered() throws Exception {
        LookupServer lookups = new LookupServer();
        LookupServer down = new LookupServer();
        // The URL of a server stopped right after, so a lookup of it gets a refused connection.
        String refused = down.url("/c");
        down.stop();
        try {
            lookups.putDocument("/a", "yes");
            final List<Object> got = new ArrayList<>();
            // A one-element array lets the anonymous TestManager reach the manager that is created
            // after it.
            final MetadataSyncManager[] sync = new MetadataSyncManager[1];
            TestManager tm = new TestManager(null) {
                @Override
                void processMetaData(Experiment metaData, String urlHash, String etag, boolean force) {
                    got.add(metaData);
                    got.add(sync[0].getResponses(urlHash));
                }
            };
            // Both delays are 60 s, so no refresh or retry interferes with the counts below.
            sync[0] = new MetadataSyncManager(env, tm, new ApiClient(), server.url("/m"), session, 60_000L, 60_000L);
            Experiment meta = ConfigManagerTest.experiment(1, 7L);
            // an answer, a 404 and a refused connection each count
            sync[0].lookUp(meta, Arrays.asList(lookups.url("/a"), lookups.url("/b"), refused));
            // One hand-off after all three lookups end, with only the 200 answer kept in the
            // responses.
            assertEquals(Arrays.asList(meta, Collections.singletonMap(lookups.url("/a"), "yes")), got);
            // a lookup of another list answering is no answer for this one
            sync[0].onUrlResponse("other", lookups.url("/a"), 200, "no");
            assertEquals(2, got.size());
            // An empty URL list hands the metadata on at once, adding two more entries: 2 + 2 = 4.
            sync[0].lookUp(meta, Collections.<String>emptyList());
            assertEquals(4, got.size());
        } finally {
            lookups.stop();
        }
    }
}
