/*
 * Builds a JSONObject that already holds four keys from STRINGS, mapped to the integers 0, 1, 3
 * and 2. If a put throws, the error is logged and the object keeps only the entries added before
 * the failure.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

final class JsonDefaults extends JSONObject {
    private static final String[] STRINGS;

    static {
        STRINGS = new String[] {
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode("")
        };
    }

    /**
     * String constants are stored XOR-encoded and decoded when the class loads.
     */
    private static String decode(String encoded) {
        // This uses the same XOR-by-position scheme as elsewhere, with 114 at indexes 0 and 5 and
        // 64 at indexes 4 and 9.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 64;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    JsonDefaults() {
        try {
            put(STRINGS[4], 0);
            put(STRINGS[2], 1);
            put(STRINGS[0], 3);
            put(STRINGS[3], 2);
        } catch (JSONException e) {
            Logger.logError(ResourceSetup.TAG, STRINGS[1], e);
        }
    }
}
