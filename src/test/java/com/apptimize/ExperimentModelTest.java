package com.apptimize;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The metadata roots (v4 Experiment, v3 ExperimentDefinition) parse what they write and answer their queries.
 * The JSON key tables are hidden (blank), so each test gives them distinct stand-in keys ("k" + index, the writer's
 * entry sharing the text of the reader's entry) and restores them afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class ExperimentModelTest {
    private final List<Object[]> saved = new ArrayList<>();

    /** pairs: {writerIndex, readerIndex, ...} */
    private void keys(Class<?> c, String field, int... pairs) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        String[] table = (String[]) f.get(null);
        saved.add(new Object[] {table, table.clone()});
        for (int i = 0; i < table.length; i++) table[i] = "k" + i;
        for (int i = 0; i < pairs.length; i += 2) table[pairs[i]] = table[pairs[i + 1]];
    }

    @Before
    public void setUp() throws Exception {
        keys(Experiment.class, "strings", 18, 5, 17, 7, 13, 3, 20, 6, 21, 9, 14, 12, 15, 0, 16, 2, 19, 1);
        keys(Experiment3.class, "keys", 7, 12, 1, 15, 5, 14, 3, 8, 0, 10, 6, 13, 2, 16, 4, 9);
        keys(ExperimentData.class, "STRINGS", 0, 7, 1, 6, 3, 5, 2, 4);
        keys(ExperimentDefinition.class, "KEYS", 13, 6, 15, 5, 17, 2, 16, 3, 18, 0, 14, 8, 11, 8, 10, 9);
    }

    @After
    public void tearDown() {
        for (Object[] s : saved) System.arraycopy(s[1], 0, s[0], 0, ((String[]) s[0]).length);
    }

    private static final String STYLE = "{'path':[{'cls':'A'},{'id':7}],'items':[{'key':'text','value':'hi'}]}";
    private static final String DATA = "{'k6':[{'id':11,'name':'v1','settings':[{'name':'flag','value':true},{'name':'ratio','value':2.5}]}],"
            + "'k5':[{'style':" + STYLE + "}]}";
    private static final String V4 = "{'k5':4,'k7':'home','k3':12,'k6':['t'],'k9':['main'],"
            + "'k12':[{'k12':7,'k15':'exp','k10':99,'k13':'control',"
            + "'k16':[{'buckets':[{'range':[0,49],'target':" + DATA + "},{'range':[50,99],'target':{'k6':[{'id':12}]}}]}]}],"
            + "'k0':[{'k6':[{'id':13,'name':'v3'}]}],"
            + "'k2':[{'any':[],'all':[],'content':" + STYLE + "}],'k1':[{'name':'ev'}]}";

    @Test
    public void v4MetadataRoundTripsAndAnswersQueries() throws Exception {
        Experiment e = Experiment.fromJson(new JSONObject(V4), null);
        JSONObject out = e.toJson();
        Experiment again = Experiment.fromJson(out, null);
        assertEquals(out.toString(), again.toJson().toString());
        assertEquals(12, again.getRevision());
        assertEquals("[main]", again.getLabels().toString());
        assertEquals(1, again.getEvents().size());
        assertEquals(1, again.getMetrics().size());

        Experiment3 exp = (Experiment3) again.getAttributes().get(0);
        assertEquals(Long.valueOf(7), exp.getId());
        assertEquals("control", exp.getType());
        BucketedAction.Bucket bucket = ((BucketedAction) exp.getActions().get(0)).getBucketing().items.get(1);
        assertEquals(Long.valueOf(99), bucket.getSeed());
        assertEquals(50, bucket.getRange().getMin());

        assertEquals("v1", again.findVariant(11).getName());
        assertEquals("v3", again.findVariant(13).getName());
        assertNull(again.findVariant(14));
        assertEquals(3, again.getActions().size());
        assertEquals(4, again.getAttributes().size());
        List<Config3> styles = again.getConfigs();
        assertEquals(1, styles.size());
        assertEquals(2, styles.get(0).path.size());
        assertEquals("text", ((PropertyMapping) styles.get(0).items.get(0)).getKey());
    }

    @Test
    public void v4RootRejectsWrongVersionLabelsNameAndRanges() throws Exception {
        assertParseFails(V4.replace("'k5':4", "'k5':3"));
        assertParseFails(V4.replace("['main']", "[]"));
        assertParseFails(V4.replace("['main']", "['']"));
        assertParseFails(V4.replace("'k7':'home'", "'k7':''"));
        for (String range : new String[] {"[99,50]", "[50]"}) {
            try {
                Experiment.fromJson(new JSONObject(V4.replace("[50,99]", range)), null);
                fail(range);
            } catch (ApptimizeException expected) {
            }
        }
    }

    private static void assertParseFails(String json) throws Exception {
        try {
            Experiment.fromJson(new JSONObject(json), null);
            fail(json);
        } catch (ConfigException expected) {
        }
    }

    private static final String V3 = "{'k6':3,'k5':'old','k2':5,'k3':['x'],"
            + "'k0':[{'name':'a','entities':[{'rules':[{'condition':{'targetings':[" + STYLE + "]}}]}]}],"
            + "'k9':[{'name':'b','control':{'rules':[{'condition':{'targetings':[" + STYLE + "]}}]}}],"
            + "'k8':[{'audience':[" + STYLE + "]}]}";

    @Test
    public void v3MetadataRoundTripsAndCollectsItsTargetings() throws Exception {
        ExperimentDefinition d = ExperimentDefinition.parse(new JSONObject(V3), null);
        assertEquals(5, d.getRevision());
        assertEquals(2, d.getVariants().size());
        assertEquals(3, d.getConfigs().size());
        JSONObject out = d.toJson();
        ExperimentDefinition again = ExperimentDefinition.parse(out, null);
        assertEquals(out.toString(), again.toJson().toString());
        assertEquals("[x]", again.getLabels().toString());
        assertEquals(3, again.getConfigs().size());
        try {
            ExperimentDefinition.parse(new JSONObject(V3.replace("['x']", "[]")), null);
            fail();
        } catch (ConfigException expected) {
        }
    }

    @Test
    public void valuesAndVisualChangesComeFromTheAssignedVariants() throws Exception {
        TestManager tm = new TestManager(new UserAttributes(Collections.<String, Object>singletonMap("age", 30)));
        tm.applyExperiment(Experiment.fromJson(new JSONObject(V4), null), null, null, false);
        ApptimizeOptions options = new ApptimizeOptions();
        assertFalse(new BooleanFlagGetter("flag", options).get());
        TestManager.access$900(tm, new ConfigParser(Collections.singletonMap(11L, new VariantSnapshot(11, 0, 0)),
                Collections.<VariantSnapshot>emptyList(), 0));
        assertTrue(new BooleanFlagGetter("flag", options).get());
        assertFalse(new BooleanFlagGetter("other", options).get());
        assertEquals(2.5, new DoubleVariableGetter(1.5, "ratio", options).get(), 0);
        assertEquals(1.5, new DoubleVariableGetter(1.5, "other", options).get(), 0);
        assertEquals(30, new AttributeGetter("age").get());
        assertNull(new AttributeGetter("other").get());
        final IllegalStateException thrown = new IllegalStateException();
        assertSame(thrown, new TestErrorProvider(new ApptimizeTest() {
            public void baseline() { throw thrown; }
        }, "t", options).get());

        List<Object> debug = new ArrayList<>();
        tm.debugListener = (ids, infos) -> { debug.add(ids); debug.add(((VariantState) infos.get(0)).getName()); };
        new ExperimentDebugTask(tm, "m").run();
        assertEquals("[[11], v1]", debug.toString());

        // the visual changes of the shown views feed the selector trie
        assertTrue(tm.getOverrides().isEmpty());
        tm.addViews(Collections.singletonList(new AttributeMap(new JSONObject("{'cls':'A'}"))));
        MatchTree tree = MatchTree.create();
        tree.insert(tm.getOverrides());
        MatchTree leaf = tree.asRoot().matchExpanded(new AttributeMap(new JSONObject("{'cls':'A'}")), new NoOpResolver())
                .matchExpanded(new AttributeMap(new JSONObject("{'id':7}")), new NoOpResolver());
        assertEquals("text", leaf.getRules().get(0).getKey());
    }
}
