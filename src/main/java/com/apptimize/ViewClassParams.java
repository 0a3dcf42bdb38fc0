/*
 * Parameter map describing a view class. It always holds the normalized class name under a fixed
 * key, plus an optional integer under a key the caller supplies. The constructor arguments are
 * also kept as fields.
 */
package com.apptimize;

import java.util.HashMap;

final class ViewClassParams extends HashMap<String, Object> {
    final Class viewClass;

    final Integer extraValue;

    final String extraKey;

    ViewClassParams(Class viewClass, Integer extraValue, String extraKey) {
        this.viewClass = viewClass;
        this.extraValue = extraValue;
        this.extraKey = extraKey;
        // The static initializer sets classKey before any instance exists. A null viewClass throws
        // here.
        put(classKey, ClassNames.normalize(viewClass.getName()));
        // When extraValue is null, extraKey is never used. If extraKey equals classKey, the
        // integer replaces the class name entry.
        if (extraValue != null) {
            put(extraKey, extraValue);
        }
    }

    static {
        // Runs once at class load, so every instance uses the same key for the class name.
        classKey = decode("");
    }

    // Strings are kept XOR-obfuscated and decoded once when the class loads.
    private static String decode(String encoded) {
        // Each character is XORed with a key chosen by its index modulo 5. Positions 2 and 3 share
        // the key 4.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 4;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 11;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String classKey;
}
