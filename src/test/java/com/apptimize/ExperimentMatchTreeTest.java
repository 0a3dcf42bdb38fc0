/*
 * Checks that a MatchTree built from visual changes returns, for a view path walked one level at a
 * time, the changes whose descriptors all match, and that AttributeMap compares descriptors. The
 * walk starts at asRoot and calls matchExpanded once per view, and each call returns the node for
 * the next view. A ValueLookup supplies descriptor keys that a view does not carry. Each insert
 * starts a new generation that keeps only the changes listed in that insert.
 */
package com.apptimize;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The visual-change selector trie and the view descriptors it matches. */
@RunWith(RobolectricTestRunner.class)
public class ExperimentMatchTreeTest {
    @Rule
    public final SchedulerGate schedulerGate = new SchedulerGate();

    /**
     * Builds a VisualChange from a JSON array of descriptors and one item. org.json's lenient
     * parser accepts the single-quoted text.
     */
    static VisualChange change(String path, String item) throws Exception {
        return VisualChange.fromJson(new JSONObject("{'path':" + path + ",'items':[" + item + "]}"));
    }

    static AttributeMap view(String json) throws Exception {
        return new AttributeMap(new JSONObject(json));
    }

    /**
     * Lookup for matches that must rest on the view's own attributes only; the two matchExpanded
     * calls on {'id':1} expect one item with it and two with tagX.
     */
    private static final ValueLookup NONE = new NoOpResolver();

    @Test
    public void trieSelectsTheChangesOfAViewPathMostSpecificLast() throws Exception {
        VisualChange text = change("[{'cls':'Main'},{'id':1}]", "{'key':'text','value':'hi'}");
        VisualChange click = change("[{'cls':'Main'},{'id':1,'tag':'x'}]", "{'type':'click'}");
        VisualChange alpha = change("[{'cls':'Main'}]", "{'key':'alpha','value':0.5}");
        VisualChange other = change("[{'cls':'Other'},{'id':1}]", "{'key':'text','value':'no'}");
        MatchTree tree = MatchTree.create();
        // The changes go in as click, text, alpha, other, yet the leaf below expects text before
        // click, so the order is not the insertion order: text's second descriptor has one key and
        // click's has two.
        tree.insert(Arrays.asList(click, text, alpha, other));

        // The view's extra key 'w' does not stop the match, because only the selector's own keys
        // are compared.
        MatchTree main = tree.asRoot().matchExpanded(view("{'cls':'Main','w':3}"), NONE);
        assertEquals("alpha", main.getRules().get(0).getKey());
        assertEquals(1, main.getItems().size());
        // Both changes under Main whose second descriptor matches {'id':1,'tag':'x'} end up in
        // this leaf.
        MatchTree leaf = main.matchExpanded(view("{'id':1,'tag':'x'}"), NONE);
        assertEquals(Arrays.asList(text.items.get(0), click.items.get(0)), leaf.getItems());
        assertEquals("text", leaf.getRules().get(0).getKey());
        assertEquals("click", leaf.getConditions().get(0).getType());
        // After the first insert the generation is expected to be 1.
        assertEquals(Integer.valueOf(1), leaf.getFirstGeneration());
        // a descriptor key the view does not carry is read through the lookup
        ValueLookup tagX = key -> "tag".equals(key) ? "x" : null;
        assertEquals(2, main.matchExpanded(view("{'id':1}"), tagX).getItems().size());
        assertEquals(1, main.matchExpanded(view("{'id':1}"), NONE).getItems().size());
        // An id of 2 matches neither second-level descriptor, so the node is empty.
        assertTrue(main.matchExpanded(view("{'id':2}"), NONE).isEmpty());
        assertTrue(tree.asRoot().matchExpanded(view("{'cls':'None'}"), NONE).getItems().isEmpty());

        // a new generation keeps only the changes inserted again
        tree.insert(Collections.singletonList(text));
        main = tree.asRoot().matchExpanded(view("{'cls':'Main'}"), NONE);
        assertTrue(main.getItems().isEmpty());
        assertEquals(Collections.singletonList(text.items.get(0)),
                main.matchExpanded(view("{'id':1,'tag':'x'}"), NONE).getItems());
        assertTrue(tree.asRoot().matchExpanded(view("{'cls':'Other'}"), NONE).isEmpty());
    }

    @Test
    public void attributeMapCountsMatchesOrFailsOnAnyDifference() throws Exception {
        AttributeMap sel = view("{'id':1,'tag':'x'}");
        // countMatching returns how many of the selector's keys match, or -1 if any key differs or
        // is missing. Here 1.0 equals 1 and the extra 'z' is ignored, which gives 2; an empty
        // selector gives 0.
        assertEquals(2, sel.countMatching(view("{'id':1.0,'tag':'x','z':0}"), NONE));
        assertEquals(-1, sel.countMatching(view("{'id':1,'tag':'y'}"), NONE));
        assertEquals(-1, sel.countMatching(view("{'id':1}"), NONE));
        assertEquals(0, view("{}").countMatching(sel, NONE));
        // Writing the list with toJsonArray and reading it back must give an equal list.
        List<AttributeMap> path = AttributeMap.fromJsonArray(new JSONArray("[{'a':1},{'b':'c'}]"));
        assertEquals(path, AttributeMap.fromJsonArray(AttributeMap.toJsonArray(path)));
        // equal descriptors read twice are one entry of a hashed set (TestManager keeps its views so)
        assertTrue(new HashSet<>(path).contains(view("{'a':1}")));
    }
}
