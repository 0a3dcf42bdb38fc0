/*
 * End-to-end tests of the static Apptimize calls against a started SDK core. metadata() builds the
 * metadata and apply() pushes it synchronously with ForcedRefreshTask. Steps that use apply() wait
 * for the processed listener before comparing the recorded listener calls and the values the
 * getters return. Between steps the tests change the user's attributes, switch variants, disable
 * the SDK or clear its core, and check that each call then answers its default.
 */
package com.apptimize;

import static com.apptimize.ConfigManagerTest.await;
import static com.apptimize.ConfigManagerTest.make;
import static java.util.Collections.singletonList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.EventServer;

/** The app's public calls: metadata evaluated by ConfigManager against the attributes the app set, read back. */
@RunWith(RobolectricTestRunner.class)
public class ApptimizeApiTest {
    @Rule
    public final SchedulerGate schedulerGate = new SchedulerGate();

    /**
     * Copy-on-write, so callbacks arriving on other threads can add entries while the test thread
     * reads and clears the list.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    /** One test, "checkout" (for users aged 18 or more), whose one variant turns "flag" on and sets "ratio". */
    static Experiment metadata(int revision, long variantId, String variantName, String testName) throws Exception {
        // The empty targeting and schedule are reused for the metadata, the variant and the data;
        // only the test itself carries the age rule.
        Targeting none = new Targeting(new ArrayList<>());
        Schedule s = new Schedule(new ArrayList<>());
        Targeting adults = new Targeting(singletonList(
                TargetingRuleTest.rule(Operator.GREATER_OR_EQUAL, new CustomPredicate("age"), 18)));
        List<Config> values = Arrays.asList(new ConfigValue("flag", new JSONObject().put("value", true)),
                new ConfigValue("ratio", new JSONObject().put("value", 2.5)));
        ExperimentData data = make(ExperimentData.class, Settings.empty(), none, s,
                singletonList(new VariantState(variantId, variantName, null, none, s, values)),
                new ArrayList<StyleOverride>(), RuntimeConfig.empty());
        // A null testName gives metadata with no tests, which the first test uses to end its
        // enrollment.
        List<TestDefinition> tests = testName == null ? new ArrayList<>()
                : singletonList(new TestDefinition(adults, s, "ab", 11L, null, testName, 5L, "", singletonList(new Action(data))));
        return make(Experiment.class, 4, "meta", revision, new ArrayList<String>(), singletonList("l"), none, s, tests,
                new ArrayList<ExperimentData>(), new ArrayList<Metric>(), new ArrayList<ExperimentEvent>());
    }

    private void listen() {
        // Each listener writes a short string to calls, so a whole sequence of callbacks can be
        // checked with one assertEquals.
        Apptimize.setOnExperimentsProcessedListener(() -> calls.add("processed"));
        Apptimize.setOnTestEnrollmentChangedListener(new Apptimize.OnTestEnrollmentChangedListener() {
            public void onEnrolledInTest(ApptimizeTestInfo i) { calls.add("in " + i.getTestName() + "/" + i.getVariantName()); }
            public void onUnenrolledInTest(ApptimizeTestInfo i, Apptimize.UnenrollmentReason r) {
                calls.add("out " + i.getVariantName() + " " + r);
            }
        });
        Apptimize.setOnTestRunListener((i, first) -> calls.add("test " + i.getVariantName() + " " + first));
        Apptimize.setOnExperimentRunListener((e, v, first) -> calls.add("run " + e + "/" + v + " " + first));
    }

    /**
     * Only metadata state changes are recorded, prefixed with the given name so that a replaced
     * listener can be told apart from its replacement.
     */
    private Apptimize.MetadataStateChangedListener state(String name) {
        return new Apptimize.MetadataStateChangedListener() {
            public void onMetadataStateChanged(EnumSet<?> flags) { calls.add(name + " " + flags); }
            public void onApptimizeForegrounded(boolean willRefreshMetadata) { }
        };
    }

    /**
     * Clears calls, runs the refresh on this thread, waits for the processed callback, then drops
     * it so the expected list names only enrollment and debug calls. Example: switching blue to
     * green gives out blue VARIANT_CHANGED, then in checkout/green.
     */
    private void apply(ModuleRunner core, Experiment metadata, String... expected) throws Exception {
        calls.clear();
        new ForcedRefreshTask(core.testManager, metadata, null, null, false).run();
        await(() -> calls.contains("processed"));
        calls.remove("processed");
        assertEquals(Arrays.asList(expected), calls);
    }

    @Test
    public void metadataIsEvaluatedWithTheUsersAttributesAndTheGettersAndListenersSeeTheVariant() throws Exception {
        ModuleRunner core = ApptimizeStartTest.start(new ApptimizeOptions());
        listen();
        // No age is set yet, so the adults-only test does not enroll and the getters return their
        // defaults.
        apply(core, metadata(1, 22L, "blue", "checkout"));
        assertFalse(Apptimize.isFeatureFlagOn("flag"));
        assertEquals(-1, Apptimize.getDouble("ratio", -1), 0);

        calls.clear();
        // Setting the attribute re-evaluates the metadata; the test waits for the enrollment
        // callback instead of calling apply.
        Apptimize.setUserAttribute("age", 30);
        await(() -> calls.contains("in checkout/blue"));
        assertEquals(30, Apptimize.getUserAttribute("age"));
        assertNull(Apptimize.getUserAttribute("city"));
        calls.clear();
        assertTrue(Apptimize.isFeatureFlagOn("flag"));
        assertEquals(2.5, Apptimize.getDouble("ratio", -1), 0);
        // The run listeners arrive on the main looper, so they appear only after it is idled. The
        // two getter calls give two pairs, the first with YES and true and the second with NO and
        // false.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("test blue YES", "run checkout/blue true", "test blue NO", "run checkout/blue false"),
                calls);

        // another variant of the same test, then the test gone from the metadata
        apply(core, metadata(2, 23L, "green", "checkout"), "out blue VARIANT_CHANGED", "in checkout/green");
        // The null testName removes the test, so the user leaves green with EXPERIMENT_STOPPED and
        // is enrolled in nothing.
        apply(core, metadata(3, 24L, "red", null), "out green EXPERIMENT_STOPPED");
        assertTrue(Apptimize.isReady());
    }

    @Test
    public void aCodeBlockTestRunsTheUsersVariantOnTheMainThreadAndItsFailureReachesTheCaller() throws Exception {
        ModuleRunner core = ApptimizeStartTest.start(new ApptimizeOptions());
        listen();
        RuntimeException failure = new IllegalStateException();
        // The baseline records whether it ran on the main thread, and the blue variant throws a
        // known exception.
        ApptimizeTest test = new ApptimizeTest() {
            public void baseline() { calls.add("baseline " + (Looper.myLooper() == Looper.getMainLooper())); }
            public void blue() { throw failure; }
        };
        // Before any metadata there is no enrollment, so runTest runs the baseline on the main
        // looper.
        Apptimize.runTest("checkout", test);
        assertEquals(singletonList("baseline true"), calls);

        Apptimize.setUserAttribute("age", 40);
        // With age 40 already set, apply enrolls the user in blue and the debug listener reports
        // variant id 22 with one info entry.
        core.testManager.debugListener = (ids, infos) -> calls.add("debug " + ids + " " + infos.size());
        apply(core, metadata(1, 22L, "blue", "checkout"), "in checkout/blue", "debug [22] 1");
        // The blue variant's exception must reach this caller as the very same object, not
        // wrapped.
        try {
            Apptimize.runTest("checkout", test);
            fail();
        } catch (IllegalStateException e) {
            assertSame(failure, e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.contains("test blue YES"));
        assertEquals(core.installId, Apptimize.getUserId());
    }

    @Test
    public void theAppsOwnEventsReachTheEventServerWithItsAttributes() throws Exception {
        // A local event server, stopped in finally even when an assertion fails.
        EventServer server = new EventServer();
        server.start();
        try {
            ModuleRunner core = ApptimizeStartTest.start(new ApptimizeOptions().setEventUrl(server.url()));
            Apptimize.setUserAttribute("plan", "pro");
            Apptimize.track("purchase");
            // After the flush the test waits for two events, and the second one must be the
            // purchase.
            core.flush();
            List<JSONObject> got = server.awaitEvents(2, 5000);
            assertEquals("purchase", got.get(1).getString("name"));
            // The event body must carry the plan attribute that was set before tracking.
            assertTrue(got.get(1).toString().contains("\"plan\":\"pro\""));
        } finally {
            server.stop();
        }
    }

    @Test
    public void beforeTheStartAndWhileTheSdkIsOffEachCallAnswersItsDefault() throws Exception {
        ModuleRunner core = ApptimizeStartTest.start(new ApptimizeOptions());
        Apptimize.setOnExperimentsProcessedListener(() -> calls.add("processed"));
        Apptimize.setUserAttribute("age", 30);
        apply(core, metadata(1, 22L, "blue", "checkout"));
        // While the SDK is disabled the attribute set to 50 is not kept, so after re-enabling the
        // stored age is still 30.
        Apptimize.disable();
        Apptimize.setUserAttribute("age", 50);
        assertFalse(Apptimize.isFeatureFlagOn("flag"));
        assertEquals(-1, Apptimize.getDouble("ratio", -1), 0);
        assertNull(Apptimize.getUserAttribute("age"));
        assertNull(Apptimize.getUserId());
        // Clearing the disabled flag directly turns the SDK back on without a restart.
        Apptimize.disabled.set(false);
        assertEquals(30, Apptimize.getUserAttribute("age"));
        assertTrue(Apptimize.isFeatureFlagOn("flag"));

        // a listener set again takes the place of the one before
        Apptimize.setMetadataStateChangedListener(state("first"));
        Apptimize.setMetadataStateChangedListener(state("second"));
        // Only the second listener records the AVAILABLE state, which shows the first one was
        // replaced.
        new MetadataStateNotifier(core.testManager, EnumSet.of(MetadataState.AVAILABLE)).run();
        assertEquals(singletonList("second [AVAILABLE]"), calls);
        calls.clear();

        // With no core, the getters return defaults, track leaves no recorded call and runTest
        // still runs the baseline.
        Apptimize.manager.core = null;
        assertFalse(Apptimize.isFeatureFlagOn("flag"));
        Apptimize.track("ignored");
        Apptimize.runTest("checkout", new ApptimizeTest() {
            public void baseline() { calls.add("baseline"); }
        });
        assertEquals(singletonList("baseline"), calls);
    }
}
