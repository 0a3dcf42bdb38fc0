package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MatchTree {
    private int depth;
    private List<StepTracker> nodes;
    private Map<StepTracker, Integer> weights;

    public static boolean testMode;

    private MatchTree(List<StepTracker> list, Map<StepTracker, Integer> map) {
        this.nodes = list;
        this.weights = map;
        this.depth = 0;
    }

    private MatchTree(List<StepTracker> list) {
        this(list, null);
    }

    public static MatchTree create() {
        return new MatchTree(new ArrayList<StepTracker>());
    }

    /** A matched tree with one weightless node whose children are this trie's first level (the root's parent). */
    MatchTree asRoot() {
        StepTracker top = new StepTracker(null);
        top.children = this;
        Map<StepTracker, Integer> weightMap = new HashMap<>();
        weightMap.put(top, 0);
        return new MatchTree(new ArrayList<>(Collections.singletonList(top)), weightMap);
    }

    public boolean isEmpty() {
        return nodes.isEmpty();
    }

    public Integer getFirstKey() {
        return isEmpty() ? null : nodes.get(0).fundedAt;
    }

    public List<Item> getItems() {
        boolean bln = testMode;
        ArrayList<Item> list = new ArrayList<>();
        for (StepTracker treeNode : this.nodes) {
            list.addAll(treeNode.items);
            if (bln) break;

        }

        return list;
    }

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

    final void insertPath(List<AttributeMap> traits, List<Item> items, int idx, int fundedAt) {
        boolean testMode = MatchTree.testMode;

        AttributeMap key = traits.get(idx);

        for (StepTracker treeNode : nodes) {
            if (treeNode.key.equals(key)) {
                treeNode.traverse(traits, items, idx + 1, fundedAt);
                return;
            }
            if (testMode) break;
        }

        List<AttributeMap> subTraits = traits.subList(idx + 1, traits.size());
        nodes.add(StepTracker.create(subTraits, items, key, fundedAt));
    }

    private void insertAt(List<AttributeMap> traits, List<Item> items, int fundedAt) {
        insertPath(traits, items, 0, fundedAt);
    }

    boolean stepTo(int fundedAt) {
        boolean testMode = MatchTree.testMode;

        List<StepTracker> list = new ArrayList<>();
        boolean found = false;

        for (StepTracker treeNode : nodes) {
            if (treeNode.advanceTo(fundedAt)) {
                list.add(treeNode);
                found = true;
            }
            if (testMode) break;
        }
        nodes = list;

        return found;
    }

    public void insert(List<VisualChange> targets) {
        boolean bln = testMode;
        ++depth;

        for (VisualChange target : targets) {
            insertAt(target.path, target.items, depth);
            if (bln) break;

        }

        stepTo(depth);
        if (SdkMessage.testMode) {
            testMode = !bln;
        }
    }

    public MatchTree match(AttributeMap attributeMap, ValueLookup valueLookup) {
        boolean bln = testMode;

        ArrayList<StepTracker> matchedNodes = new ArrayList<>();
        HashMap<StepTracker, Integer> weightMap = new HashMap<>();

        if (nodes.isEmpty()) {
            return new MatchTree(matchedNodes, weightMap);
        }
        for (StepTracker treeNode : nodes) {
            int inheritedWeight = 0;
            if(weights != null) {
                inheritedWeight = weights.get(treeNode);
            }

            int weight = treeNode.key.countMatching(attributeMap, valueLookup);
            if (weight >= 0) {
                matchedNodes.add(treeNode);
                weightMap.put(treeNode, inheritedWeight + weight);
            }
            if (bln) break;

        }

        Collections.sort(matchedNodes, new WeightComparator(this, weightMap));

        return new MatchTree(matchedNodes, weightMap);
    }

    private MatchTree expandChildren() {
        boolean bln = testMode;

        List<StepTracker> expandedList = new ArrayList<>();
        Map<StepTracker, Integer> expandedWeightMap = new HashMap<>();

        if(nodes.isEmpty()) {
            return new MatchTree(expandedList, expandedWeightMap);
        } else {
            for(StepTracker treeNode : nodes) {
                for(StepTracker child : treeNode.children.nodes) {
                    expandedList.add(child);
                    expandedWeightMap.put(child, weights.get(treeNode));
                    if(bln) break;
                }
                if(bln) break;
            }
        }

        return new MatchTree(expandedList, expandedWeightMap);
    }

    public MatchTree matchExpanded(AttributeMap attributeMap, ValueLookup valueLookup) {
        MatchTree matchTree = expandChildren();
        return matchTree.match(attributeMap, valueLookup);
    }
}
