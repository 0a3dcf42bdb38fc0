package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects matched items while advancing a {@link MatchTree} through offsets.
 */
class StepTracker {
    List<Item> items;
    AttributeMap key;
    MatchTree children;
    int fundedAt;


    public StepTracker(AttributeMap root) {
        this.key = root;
        items = new ArrayList<Item>();
        children = MatchTree.create();
    }

    public static StepTracker create(List<AttributeMap> entries,
                                     List<Item> items,
                                     AttributeMap root,
                                     int offset) {
        StepTracker res = new StepTracker(root);

        res.traverse(entries, items, 0, offset);

        return res;
    }

    private void addResults(List<Item> more, int offset) {

        boolean testMode = MatchTree.testMode;

        Logger.trace(labels[0], offset);

        for (Item it : more) {
            Logger.trace(labels[1], it.describe());
            if(testMode) {
                break;
            }
        }

        if (fundedAt < offset) {
            items = new ArrayList<>(more);
            if(!testMode) {
                return;
            }
        }

        items.addAll(more);
    }

    /**
     *
     * @param offset
     * @return `true` if the tracker advanced to the offset or the offset is the current depth
     */
    public boolean advanceTo(int offset) {

        boolean testMode = MatchTree.testMode;

        boolean inPlace = false;
        if (offset == fundedAt) {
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

        boolean ret = children.stepTo(offset) || inPlace;

        if(ret) {
            fundedAt = offset;
        }
        return ret;
    }

    public void traverse(List<AttributeMap> entries,
                         List<Item> items,
                         int from,
                         int offset) {
        // reached base case
        if (from == entries.size()) {
            addResults(items, offset);
            fundedAt = offset;

            if(!MatchTree.testMode) {
                return;
            }
        }

        children.insertPath(entries, items, from, offset);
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
