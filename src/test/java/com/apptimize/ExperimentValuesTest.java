package com.apptimize;

import static org.junit.Assert.*;

import java.lang.reflect.Constructor;
import java.util.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The public getters read the values of the user's assigned variants from the SDK's TestManager. */
@RunWith(RobolectricTestRunner.class)
public class ExperimentValuesTest {
    private static final Targeting T = new Targeting(new ArrayList<TargetingRule>());
    private static final Schedule S = new Schedule(new ArrayList<TargetingRule>());

    private static <C> C make(Class<C> type, Object... args) throws Exception {
        for (Constructor<?> c : type.getDeclaredConstructors()) {
            if (c.getParameterCount() == args.length) {
                c.setAccessible(true);
                return type.cast(c.newInstance(args));
            }
        }
        throw new AssertionError(type);
    }

    private static VariantState variant(long id, String name, Object value) throws Exception {
        List<Config> configs = new ArrayList<>();
        configs.add(new ConfigValue(name, new JSONObject().put("name", name).put("value", value)));
        return new VariantState(id, "v" + id, null, T, S, configs);
    }

    private static Config3 style(String cls) throws Exception {
        return Config3.fromJson(new JSONObject("{'path':[{'cls':'" + cls + "'}],'items':[{'key':'text','value':'hi'}]}"));
    }

    @Test
    public void gettersReturnTheAssignedVariantsValues() throws Exception {
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("age", 30);
        TestManager manager = new TestManager(new UserAttributes(attrs));
        Config3 a = style("A"), b = style("B");
        // variant 21 is not assigned and comes first: its values must not be seen
        ExperimentData data = make(ExperimentData.class, Settings.empty(), T, S,
                Arrays.asList(variant(21, "flag", false), variant(21, "hidden", 7.5), variant(22, "flag", true),
                        variant(22, "ratio", 2.5)),
                Arrays.asList(new StyleOverride(a), new StyleOverride(b)), null);
        Experiment experiment = make(Experiment.class, 4, "home", 12, new ArrayList<String>(),
                Collections.singletonList("main"), T, S, new ArrayList<Experiment3>(), Collections.singletonList(data),
                new ArrayList<Metric>(), new ArrayList<ExperimentEvent>());
        manager.applyExperiment(experiment, "app", "1", false);
        ApptimizeOptions options = new ApptimizeOptions();
        BooleanFlagGetter flag = new BooleanFlagGetter("flag", options);
        DoubleVariableGetter ratio = new DoubleVariableGetter(-1, "ratio", options);
        assertFalse(flag.get());
        assertEquals(-1, ratio.get(), 0);

        TestManager.access$900(manager, new ConfigParser(
                Collections.singletonMap(22L, new VariantSnapshot(22, 1, 2)), new ArrayList<VariantSnapshot>(), 2));
        assertTrue(flag.get());
        assertEquals(2.5, ratio.get(), 0);
        assertEquals(-1, new DoubleVariableGetter(-1, "hidden", options).get(), 0);
        assertEquals(30, new AttributeGetter("age").get());
        assertNull(new AttributeGetter("city").get());
        RuntimeException thrown = new IllegalStateException();
        assertSame(thrown, new TestErrorProvider(new ApptimizeTest() {
            public void baseline() { throw thrown; }
        }, "t", options).get());

        // visual changes: only those whose first view is registered
        assertEquals(Collections.emptyList(), manager.getOverrides());
        manager.addViews(Collections.singletonList(b.path.get(0)));
        assertEquals(Collections.singletonList(b), manager.getOverrides());
    }
}
