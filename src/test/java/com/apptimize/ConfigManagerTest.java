/*
 * Builds a ConfigManager over in-memory storage, registers a subscriber that records every
 * callback, and feeds it Experiment metadata built by reflection. Each applyUpdate or
 * processAssignments call is given a fence message that bumps a counter when run, so the fences
 * counter shows how many of these messages the manager ran. Subscriber callbacks arrive
 * asynchronously, so assertions on them poll through await, which idles the main looper between
 * checks.
 */
package com.apptimize;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Constructor;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ConfigManager applies metadata: variant assignments, variable values, override sessions, subscribers. */
@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {
    @Rule
    public final SchedulerGate schedulerGate = new SchedulerGate();

    private SdkContext env;
    private ConfigStorageTest.MemoryStore storage;
    private TestManager testManager;
    private ConfigSession session;
    private ConfigManager manager;
    /**
     * These are filled by subscriber callbacks that may run on another thread, so the collections
     * and counters are thread-safe.
     */
    private final List<Object[]> results = new CopyOnWriteArrayList<>();
    private final List<ConfigSnapshot> switches = new CopyOnWriteArrayList<>();
    private final AtomicInteger changes = new AtomicInteger();
    private final AtomicInteger fences = new AtomicInteger();
    /**
     * A shared empty id set for the Set<Long> argument of applyUpdate.
     */
    private static final Set<Long> NO = Collections.emptySet();
    private final EvaluationContext rules = new EvaluationContext(null, new HashMap<>(), new HashMap<>(), 1, new HashMap<>());

    /** Metadata with one experiment whose single variant sets one variable (built without the hidden JSON keys). */
    static Experiment experiment(int revision, long variantId) throws Exception {
        Targeting t = new Targeting(new ArrayList<>());
        Schedule s = new Schedule(new ArrayList<>());
        List<Config> configs = new ArrayList<>();
        // The variable name carries the variant id, so variant 7 yields "color7", which the first
        // test looks for.
        configs.add(new ConfigValue("color" + variantId, new JSONObject().put("name", "color" + variantId).put("value", "red")));
        VariantState variant = new VariantState(variantId, "v", 3L, t, s, configs);
        ExperimentData data = make(ExperimentData.class, Settings.empty(), t, s, Collections.singletonList(variant),
                new ArrayList<StyleOverride>(), RuntimeConfig.empty());
        TestDefinition test = new TestDefinition(t, s, "ab", 11L, null, "test", 5L, "", new ArrayList<Action>());
        return make(Experiment.class, 4, "meta", revision, new ArrayList<String>(), Collections.singletonList("l"), t, s,
                Collections.singletonList(test), Collections.singletonList(data), new ArrayList<Metric>(),
                new ArrayList<ExperimentEvent>());
    }

    /**
     * Uses the first declared constructor whose parameter count matches, whatever its access or
     * parameter types. A type mismatch makes newInstance throw, and a type with no constructor of
     * that count fails with an AssertionError naming the type.
     */
    static <T> T make(Class<T> type, Object... args) throws Exception {
        for (Constructor<?> c : type.getDeclaredConstructors()) {
            if (c.getParameterCount() == args.length) {
                c.setAccessible(true);
                return type.cast(c.newInstance(args));
            }
        }
        throw new AssertionError(type);
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 200 times with 10 ms sleeps, about two seconds in all. Idling the main
        // looper lets posted callbacks run between checks.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Before
    public void setUp() {
        env = ConfigStorageTest.env(new ApptimizeOptions());
        storage = new ConfigStorageTest.MemoryStore();
        testManager = new TestManager(new AttributeStore(storage, env));
        session = new ConfigSession(storage, env, true);
        // A fresh store is installed in env, so the manager and env share the instance passed to
        // the constructor.
        RuntimeConfigStore configStore = new RuntimeConfigStore(env, "s1");
        env.setConfigStore(configStore);
        configStore.applyDefaults();
        manager = new ConfigManager(session, storage, new ConfigStorageTest.MemoryStore(), new ArrayList<MetaDataProcessor>(),
                testManager, configStore, new EventEvaluator(), "user", "appKey", "app", env,
                new MapAccessor(HashMap::new));
        // The test manager and the config manager refer to each other, so this back-link can only
        // be set after construction.
        testManager.configManager = manager;
        manager.addSubscriber(new ConfigSubscriber() {
            public void onConfigChanged() { changes.incrementAndGet(); }
            public void onProcessChanged(ConfigSnapshot from, ConfigSnapshot to, SnapshotOrigin o) { switches.add(to); }
            public void onResults(boolean override, AssignmentResults r) { results.add(new Object[] {override, r}); }
        });
    }

    private SdkMessage fence() {
        return new SdkMessage() { public void run() { fences.incrementAndGet(); } };
    }

    private static AssignmentResults none() {
        return new AssignmentResults(new HashMap<>(), new ArrayList<>(), -1L);
    }

    @Test
    public void applyingMetadataAssignsVariantsAndTellsSubscribers() throws Exception {
        // This is the checksum before any metadata, kept to show that applying metadata changes
        // it.
        long emptyChecksum = manager.getChecksum();
        Experiment meta = experiment(5, 7L);
        manager.applyUpdate(meta, "app", "1.0", none(), NO, false, rules, fence());

        assertEquals(1, fences.get());
        assertSame(meta, session.getContext().getConfig());
        assertEquals(Collections.singleton(7L), manager.getSnapshot().getActiveVariants());
        assertEquals(Collections.singleton(7L), manager.getTrackedIds());
        assertNotEquals(emptyChecksum, manager.getChecksum());
        await(() -> results.size() == 1 && switches.size() == 1);
        // The override flag is false because this metadata came through applyUpdate, not a pushed
        // response.
        assertEquals(false, results.get(0)[0]);
        assertEquals(Collections.singleton(7L), ((AssignmentResults) results.get(0)[1]).getAssignments().keySet());
        assertSame(manager.getSnapshot(), switches.get(0));
        // the stored metadata applied again (e.g. after a new results update)
        manager.processAssignments(none(), Collections.singleton(7L), false, rules, fence());
        assertEquals(2, fences.get());
        assertEquals(Collections.singleton("color7"), manager.getSnapshot().getActiveVariableNames());
        await(() -> results.size() == 2);

        // notifyReady leads to exactly one onConfigChanged call.
        manager.notifyReady();
        await(() -> changes.get() == 1);
    }

    @Test
    public void onlyNewerOrDifferentMetadataIsReprocessed() throws Exception {
        // With the same revision, app and version 1.0, variant 8 is ignored and 7 stays active.
        // Version 2.0 still keeps 7, but app "other" switches to 8, and revision 6 switches to 9.
        // Every call runs its fence even when nothing is reprocessed, which gives 5.
        manager.applyUpdate(experiment(5, 7L), "app", "1.0", none(), NO, false, rules, fence());
        manager.applyUpdate(experiment(5, 8L), "app", "1.0", none(), NO, false, rules, fence());
        assertEquals(Collections.singleton(7L), manager.getSnapshot().getActiveVariants());
        manager.applyUpdate(experiment(5, 8L), "app", "2.0", none(), NO, false, rules, fence());
        assertEquals(Collections.singleton(7L), manager.getSnapshot().getActiveVariants());
        manager.applyUpdate(experiment(5, 8L), "other", "1.0", none(), NO, false, rules, fence());
        assertEquals(Collections.singleton(8L), manager.getSnapshot().getActiveVariants());
        manager.applyUpdate(experiment(6, 9L), "other", "1.0", none(), NO, false, rules, fence());
        assertEquals(Collections.singleton(9L), manager.getSnapshot().getActiveVariants());
        assertEquals(5, fences.get());
    }

    @Test
    public void pushedMetadataOverridesUntilTheSessionIsReleased() throws Exception {
        Experiment primary = experiment(5, 7L);
        manager.applyUpdate(primary, "app", "1.0", none(), NO, false, rules, fence());
        // A reported response starts an override session, and its variant 70 becomes findable
        // through the test manager.
        manager.reportResponse(experiment(1, 70L));
        assertTrue(manager.isCurrentSession());
        assertNotNull(TestManager.findVariant(testManager, 70L));
        // while the override is in force, new metadata is only kept for later
        Experiment newer = experiment(6, 8L);
        // The fence still runs and the session keeps the newer metadata, but the snapshot stays on
        // the pushed variant 70.
        manager.applyUpdate(newer, "app", "1.0", none(), NO, false, rules, fence());
        assertEquals(2, fences.get());
        assertSame(newer, session.getContext().getConfig());
        assertEquals(Collections.singleton(70L), manager.getSnapshot().getActiveVariants());

        // The session stays current after the first release and ends only after the second one.
        manager.releaseSession();
        assertTrue(manager.isCurrentSession());
        manager.releaseSession();
        assertFalse(manager.isCurrentSession());
        // Once the session ends, the stored newer metadata (variant 8) is applied.
        assertNotNull(TestManager.findVariant(testManager, 8L));

        manager.reportResponse(experiment(1, 70L));
        // handleConfigMap(null) ends the override session that the second reportResponse started.
        manager.handleConfigMap(null);
        assertFalse(manager.isCurrentSession());
    }
}
