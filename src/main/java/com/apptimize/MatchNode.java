/*
 * One node of a trie of attribute-map paths, holding its key, a children subtree, the items stored
 * at its path and the generation those items belong to. Inserting walks the entries from an index
 * and stores the items once the path is used up. Advancing to a generation clears items stamped
 * with another generation and advances the children.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a {@link MatchTree}: its view descriptor key, the items inserted at its generation, and its children.
 */
class MatchNode {
    List<Item> items;
    AttributeMap key;
    MatchTree children;
    int generation;


    public MatchNode(AttributeMap key) {
        this.key = key;
        items = new ArrayList<Item>();
        children = MatchTree.create();
    }

    public static MatchNode create(List<AttributeMap> entries,
                                     List<Item> items,
                                     AttributeMap key,
                                     int newGeneration) {
        MatchNode res = new MatchNode(key);

        // Walks from index 0: with no entries the items land on this node, otherwise the whole
        // entry list goes to the children.
        res.traverse(entries, items, 0, newGeneration);

        return res;
    }

    private void addResults(List<Item> more, int newGeneration) {

        boolean testMode = MatchTree.testMode;

        Logger.trace(labels[0], newGeneration);

        for (Item it : more) {
            Logger.trace(labels[1], it.describe());
            if(testMode) {
                break;
            }
        }

        // Outside test mode, items from an older generation are replaced by a copy of the new
        // list. A node already at newGeneration appends, so two inserts in one generation keep
        // both lists.
        if (generation < newGeneration) {
            items = new ArrayList<>(more);
            if(!testMode) {
                return;
            }
        }

        items.addAll(more);
    }

    /**
     *
     * @param newGeneration
     * @return `true` if a node below advanced to the new generation or this node is at it
     */
    public boolean advanceTo(int newGeneration) {

        boolean testMode = MatchTree.testMode;

        boolean inPlace = false;
        // Outside test mode, a node already at the target generation keeps its items, and any
        // other node has them cleared before its children are advanced.
        if (newGeneration == generation) {
            inPlace = true;

            if(testMode) {
                SdkMessage.flag = !SdkMessage.flag;
            }
        }

        if (!inPlace || testMode) {
            if (!items.isEmpty()) {
                items = new ArrayList<>();
            }
        }

        // The stamp moves only when a child advanced or the node was already current, so a node
        // with nothing below at newGeneration keeps its old stamp but loses its items.
        boolean ret = children.stepTo(newGeneration) || inPlace;

        if(ret) {
            generation = newGeneration;
        }
        return ret;
    }

    public void traverse(List<AttributeMap> entries,
                         List<Item> items,
                         int from,
                         int newGeneration) {
        // reached base case
        if (from == entries.size()) {
            addResults(items, newGeneration);
            // The stamp is set after addResults because addResults compares the old stamp to
            // choose between replacing and appending.
            generation = newGeneration;

            if(!MatchTree.testMode) {
                return;
            }
        }

        children.insertPath(entries, items, from, newGeneration);
    }

    /**
     * Reverses the character masking applied to the string constants.
     */
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 80;
                    break;
                case 1:
                    mask = 30;
                    break;
                case 2:
                    mask = 3;
                    break;
                case 3:
                    mask = 109;
                    break;
                default:
                    mask = 11;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    private static final String[] labels = new String[] {decode(""), decode("")};
}
