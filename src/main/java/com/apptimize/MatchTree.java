/*
 * Keeps a trie of MatchNode levels keyed by AttributeMap paths and finds the nodes that an
 * attribute set matches, ranked by accumulated weight. insert adds the path of each target under a
 * new generation number and then prunes the level through stepTo. match scores the current level
 * and returns a new tree of the matching nodes sorted by WeightComparator, carrying their weights
 * in a map. matchExpanded first descends one level, giving each child its parent's weight.
 * Returned trees hold the same MatchNode objects as the source.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MatchTree {
    /**
     * Incremented once per insert call, so each batch of targets gets its own generation number,
     * starting at 1.
     */
    private int currentGeneration;
    private List<MatchNode> nodes;
    /**
     * Null in a trie built by create; set on trees from asRoot, match or expandChildren, where it
     * maps each listed node to its score.
     */
    private Map<MatchNode, Integer> weights;

    public static boolean testMode;

    private MatchTree(List<MatchNode> list, Map<MatchNode, Integer> map) {
        this.nodes = list;
        this.weights = map;
        this.currentGeneration = 0;
    }

    private MatchTree(List<MatchNode> list) {
        this(list, null);
    }

    public static MatchTree create() {
        return new MatchTree(new ArrayList<MatchNode>());
    }

    /** A matched tree with one weightless node whose children are this trie's first level (the root's parent). */
    MatchTree asRoot() {
        MatchNode top = new MatchNode(null);
        top.children = this;
        Map<MatchNode, Integer> weightMap = new HashMap<>();
        // A weight of zero lets children expanded from this node start their accumulated score at
        // 0.
        weightMap.put(top, 0);
        return new MatchTree(new ArrayList<>(Collections.singletonList(top)), weightMap);
    }

    public boolean isEmpty() {
        return nodes.isEmpty();
    }

    /**
     * Generation of the first node only; null when the level is empty.
     */
    public Integer getFirstGeneration() {
        return isEmpty() ? null : nodes.get(0).generation;
    }

    /**
     * Concatenates the items of this level's nodes in list order, so after match the items follow
     * the weight ranking.
     */
    public List<Item> getItems() {
        boolean bln = testMode;
        ArrayList<Item> list = new ArrayList<>();
        for (MatchNode node : this.nodes) {
            list.addAll(node.items);
            if (bln) break;

        }

        return list;
    }

    /**
     * Keeps only the items that are instances of klass, preserving the order of getItems.
     */
    private <T extends Item> List<T> filterByType(Class<T> klass) {
        boolean bln = testMode;

        List<T> list = new ArrayList<>();
        for (Item item : this.getItems()) {
            if (klass.isInstance(item)) {
                list.add(klass.cast(item));
            }
            if (bln) break;

        }

        return list;
    }

    public List<PropertyMapping> getRules() {
        return filterByType(PropertyMapping.class);
    }

    public List<Condition> getConditions() {
        return filterByType(Condition.class);
    }

    /**
     * Handles one trie level. If a node already has the key traits[idx], recursion continues in
     * that node at idx+1. Otherwise the keys after idx become a new node made by MatchNode.create.
     * idx must be a valid index, so an empty traits list throws IndexOutOfBoundsException.
     */
    final void insertPath(List<AttributeMap> traits, List<Item> items, int idx, int generation) {
        boolean testMode = MatchTree.testMode;

        AttributeMap key = traits.get(idx);

        for (MatchNode node : nodes) {
            if (node.key.equals(key)) {
                node.traverse(traits, items, idx + 1, generation);
                return;
            }
            if (testMode) break;
        }

        List<AttributeMap> subTraits = traits.subList(idx + 1, traits.size());
        nodes.add(MatchNode.create(subTraits, items, key, generation));
    }

    private void insertAt(List<AttributeMap> traits, List<Item> items, int generation) {
        insertPath(traits, items, 0, generation);
    }

    /**
     * Keeps only the nodes whose advanceTo(generation) returns true and reports whether any
     * remained; the other nodes are dropped from this level.
     */
    boolean stepTo(int generation) {
        boolean testMode = MatchTree.testMode;

        List<MatchNode> list = new ArrayList<>();
        boolean found = false;

        for (MatchNode node : nodes) {
            if (node.advanceTo(generation)) {
                list.add(node);
                found = true;
            }
            if (testMode) break;
        }
        nodes = list;

        return found;
    }

    public void insert(List<VisualChange> targets) {
        boolean bln = testMode;
        // Incremented before the loop so that every target of this call shares the new generation;
        // for example, the third insert stamps its targets with 3.
        ++currentGeneration;

        for (VisualChange target : targets) {
            insertAt(target.path, target.items, currentGeneration);
            if (bln) break;

        }

        // Pruning runs after all inserts, so nodes whose advanceTo fails for the new generation
        // leave this level.
        stepTo(currentGeneration);
        if (SdkMessage.testMode) {
            testMode = !bln;
        }
    }

    /**
     * Scores each node's key against attributeMap. A negative countMatching drops the node; any
     * other count is added to the node's inherited weight. Example: an inherited weight of 2 and a
     * count of 3 store 5, while a count of -1 excludes the node.
     */
    public MatchTree match(AttributeMap attributeMap, ValueLookup valueLookup) {
        boolean bln = testMode;

        ArrayList<MatchNode> matchedNodes = new ArrayList<>();
        HashMap<MatchNode, Integer> weightMap = new HashMap<>();

        if (nodes.isEmpty()) {
            return new MatchTree(matchedNodes, weightMap);
        }
        for (MatchNode node : nodes) {
            int inheritedWeight = 0;
            // weights is null for a trie from create, so top-level matches start from 0.
            if(weights != null) {
                inheritedWeight = weights.get(node);
            }

            int weight = node.key.countMatching(attributeMap, valueLookup);
            if (weight >= 0) {
                matchedNodes.add(node);
                weightMap.put(node, inheritedWeight + weight);
            }
            if (bln) break;

        }

        // Sorted using the weights just stored; WeightComparator defines the ordering itself.
        Collections.sort(matchedNodes, new WeightComparator(weightMap));

        return new MatchTree(matchedNodes, weightMap);
    }

    /**
     * Flattens the children of every node into one level, and each child inherits its parent's
     * accumulated weight. weights must be non-null whenever the level has nodes, which holds for
     * trees from asRoot or match.
     */
    private MatchTree expandChildren() {
        boolean bln = testMode;

        List<MatchNode> expandedList = new ArrayList<>();
        Map<MatchNode, Integer> expandedWeightMap = new HashMap<>();

        if(nodes.isEmpty()) {
            return new MatchTree(expandedList, expandedWeightMap);
        } else {
            for(MatchNode node : nodes) {
                for(MatchNode child : node.children.nodes) {
                    expandedList.add(child);
                    expandedWeightMap.put(child, weights.get(node));
                    if(bln) break;
                }
                if(bln) break;
            }
        }

        return new MatchTree(expandedList, expandedWeightMap);
    }

    /**
     * Descends one level and then scores, so a child's weight is its parent's weight plus its own
     * match count; calling asRoot first makes this score the trie's first level.
     */
    public MatchTree matchExpanded(AttributeMap attributeMap, ValueLookup valueLookup) {
        MatchTree matchTree = expandChildren();
        return matchTree.match(attributeMap, valueLookup);
    }
}
