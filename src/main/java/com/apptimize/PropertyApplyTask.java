package com.apptimize;

import android.view.View;

import org.json.JSONException;

class PropertyApplyTask extends SdkMessage {
    final ViewTracker outer;
    final View val$view;
    final ValueBinding val$property;
    private static final String[] decodedStrings;

    static {
        // Strings are stored XOR-encoded with a five-value rotating key
        decodedStrings = new String[] {
            decode(""),
            decode("")
        };
    }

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
            outer.overrideValues.put(val$property, val$property.getValue(val$view));
        } catch (JSONException jsonexception) {
            Logger.error(ViewTracker.LOG_TAG, decodedStrings[1] + val$property.getName(), jsonexception);
        } catch (ResolveException resolveexception) {
            Logger.error(ViewTracker.LOG_TAG, decodedStrings[0] + val$property.getName(), resolveexception);
        }
    }

    PropertyApplyTask(ViewTracker viewtracker, ValueBinding valuebinding, View view) {
        super();
        outer = viewtracker;
        val$property = valuebinding;
        val$view = view;
    }
}
