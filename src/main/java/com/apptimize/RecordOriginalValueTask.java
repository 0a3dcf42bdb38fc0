/*
 * Reads a binding's current value from a view and stores it in the tracker's overrideValues under
 * that binding, as a queued SDK message. A failed read is logged with the binding's name and
 * leaves the map unchanged.
 */
package com.apptimize;

import android.view.View;

import org.json.JSONException;

class RecordOriginalValueTask extends SdkMessage {
    final ViewTracker node;
    final View view;
    final ValueBinding binding;
    private static final String[] decodedStrings;

    static {
        // Strings are stored XOR-encoded with a five-value rotating key
        decodedStrings = new String[] {
            decode(""),
            decode("")
        };
    }

    /**
     * The index mod 5 selects the value each char is XORed with, so applying the same values again
     * restores the input; intern() shares one instance per distinct result.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 79;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void run() {
        try {
            // binding.getValue reads from the view before put runs, so any exception skips the put
            // and keeps an earlier entry for this binding.
            node.overrideValues.put(binding, binding.getValue(view));
        } catch (JSONException e) {
            Logger.error(ViewTracker.LOG_TAG, decodedStrings[1] + binding.getName(), e);
        } catch (ResolveException e) {
            Logger.error(ViewTracker.LOG_TAG, decodedStrings[0] + binding.getName(), e);
        }
    }

    RecordOriginalValueTask(ViewTracker viewNode, ValueBinding valueBinding, View boundView) {
        super();
        node = viewNode;
        binding = valueBinding;
        view = boundView;
    }
}
