/*
 * Builds a small v4 experiment metadata tree by hand, then checks its lookups, the seed it pushes
 * into buckets, its JSON output, and parsing of empty or malformed input. model builds the tree
 * and also stores the visual change and the test in fields, so it must run before a test reads
 * style or test. make calls non-public constructors by reflection, and data and variant build the
 * inner nodes on the shared empty targeting and schedule.
 */
package com.apptimize;

import static org.junit.Assert.*;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The v4 metadata model, built through its own constructors (its JSON key tables are hidden, so nothing here
 * depends on their texts), answers its queries and writes what it holds.
 */
@RunWith(RobolectricTestRunner.class)
public class ExperimentModelTest {
    @Rule
    public final SchedulerGate schedulerGate = new SchedulerGate();

    /**
     * Empty targeting and schedule, shared by every node built here.
     */
    private static final Targeting T = new Targeting(new ArrayList<TargetingRule>());
    private static final Schedule S = new Schedule(new ArrayList<TargetingRule>());

    /**
     * Takes the first declared constructor whose parameter count equals the number of arguments.
     * Argument types are not compared, so a mismatch surfaces as an exception from newInstance.
     */
    private static <C> C make(Class<C> type, Object... args) throws Exception {
        for (Constructor<?> c : type.getDeclaredConstructors()) {
            if (c.getParameterCount() == args.length) {
                c.setAccessible(true);
                return type.cast(c.newInstance(args));
            }
        }
        // No constructor has that many parameters; the assertion error names the class.
        throw new AssertionError(type);
    }

    /**
     * Wraps one variant and any style overrides with empty settings; the last constructor argument
     * is null.
     */
    private static ExperimentData data(VariantState v, StyleOverride... overrides) throws Exception {
        return make(ExperimentData.class, Settings.empty(), T, S, Collections.singletonList(v),
                Arrays.asList(overrides), null);
    }

    /**
     * Each variant carries a single config value, "flag" set to true; the third argument is null.
     */
    private static VariantState variant(long id, String name) throws Exception {
        List<Config> configs = new ArrayList<>();
        configs.add(new ConfigValue("flag", new JSONObject().put("name", "flag").put("value", true)));
        return new VariantState(id, name, null, T, S, configs);
    }

    private VisualChange style;
    private TestDefinition test;

    /** metadata: one test with two buckets (variants 11 + a visual change, 12), one direct container (variant 13) */
    private Experiment model(String lastName) throws Exception {
        // Kept in a field so that getConfigs can be compared against this exact change.
        style = VisualChange.fromJson(new JSONObject("{'path':[{'cls':'A'},{'id':7}],'items':[{'key':'text','value':'hi'}]}"));
        // Bucket ranges [0,49] and [50,99] split the values 0 to 99 into halves of 50; only
        // variant 11's bucket carries the style override.
        BucketedAction split = new BucketedAction(new BucketedAction.Bucketing(Arrays.asList(
                new BucketedAction.Bucket(IntRange.fromJson(new JSONArray("[0,49]")), data(variant(11, "v1"), new StyleOverride(style))),
                new BucketedAction.Bucket(IntRange.fromJson(new JSONArray("[50,99]")), data(variant(12, "v2"))))));
        // 99L is the value that the seed test expects in every bucket.
        test = new TestDefinition(T, S, "control", 7L, null, "exp", 99L, null, Collections.singletonList(split));
        // The last variant's name is a parameter, so toJson can be compared between models that
        // differ only there.
        return make(Experiment.class, 4, "home", 12, new ArrayList<String>(), Collections.singletonList("main"), T, S,
                Collections.singletonList(test), Collections.singletonList(data(variant(13, lastName))),
                new ArrayList<Metric>(), new ArrayList<ExperimentEvent>());
    }

    @Test
    public void metadataTreeAnswersItsQueries() throws Exception {
        Experiment e = model("v3");
        // findVariant finds variants inside buckets and in direct containers alike; an unknown id
        // gives null.
        assertEquals("v1", e.findVariant(11).getName());
        assertEquals("v3", e.findVariant(13).getName());
        assertNull(e.findVariant(14));
        List<String> names = new ArrayList<>();
        for (VariantState v : e.getVariants()) names.add(v.getName());
        // Bucket variants come first, in bucket order, then the direct container's variant.
        assertEquals(Arrays.asList("v1", "v2", "v3"), names);
        List<Identifiable> variantsAndTests = e.getVariantsAndTests();
        // 4 is the one test plus the three variants, with the test listed first.
        assertEquals(4, variantsAndTests.size());
        assertSame(test, variantsAndTests.get(0));
        // getConfigs gathers the visual changes of the overrides, and only bucket 1 has one.
        assertEquals(Collections.singletonList(style), e.getConfigs());
    }

    @Test
    public void experimentSeedIsPushedIntoEveryBucket() throws Exception {
        model("v3");
        // No call after model() sets the seeds, so building the tree already gives each bucket the
        // test's seed.
        for (BucketedAction.Bucket b : ((BucketedAction) test.getActions().get(0)).getBucketing().items) {
            assertEquals(Long.valueOf(99), b.getSeed());
        }
    }

    @Test
    public void toJsonWritesWhatTheModelHolds() throws Exception {
        String out = model("v3").toJson().toString();
        // Two equal models must serialise to the same text, and changing one variant name must
        // change it.
        assertEquals(out, model("v3").toJson().toString());
        assertNotEquals(out, model("v4").toJson().toString());
        assertTrue(out, out.contains("\"v3\"") && out.contains("13"));
        // a test's actions are written after its other fields
        String split = test.toJson().toString();
        // The test's JSON includes its buckets, the second range and the override's "text" key.
        assertTrue(split, split.contains("buckets") && split.contains("[50,99]") && split.contains("\"text\""));
    }

    @Test
    public void emptyRootsFailOrGiveEmptyNodes() throws Exception {
        // Both root parsers must throw JSONException on an empty object, while the nested
        // TestDefinition and ExperimentData below accept one and fall back to nulls and empty
        // lists.
        for (int i = 0; i < 2; i++) {
            try {
                if (i == 0) Experiment.fromJson(new JSONObject(), null);
                else ExperimentDefinition.parse(new JSONObject(), null);
                fail("root " + i);
            } catch (JSONException expected) {
            }
        }
        TestDefinition t = TestDefinition.fromJson(new JSONObject(), null);
        assertNull(t.getId());
        assertNull(t.getSeed());
        assertNull(t.getLimit());
        assertTrue(t.getActions().isEmpty());
        ExperimentData d = ExperimentData.fromJson(new JSONObject(), null);
        assertTrue(d.getVariants().isEmpty() && d.getOverrides().isEmpty() && d.getSettings().getEntries().isEmpty());
        assertNull(d.getMetadata());
    }

    @Test
    public void intRangeNeedsTwoOrderedBounds() throws Exception {
        assertEquals("[5,5]", IntRange.fromJson(new JSONArray("[5,5]")).toJson().toString());
        // A reversed pair, one bound and three bounds are each rejected with ApptimizeException;
        // equal bounds such as [5,5] are accepted.
        for (String bad : new String[] {"[99,50]", "[50]", "[1,2,3]"}) {
            try {
                IntRange.fromJson(new JSONArray(bad));
                fail(bad);
            } catch (ApptimizeException expected) {
            }
        }
    }
}
