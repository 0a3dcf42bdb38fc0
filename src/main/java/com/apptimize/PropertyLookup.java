package com.apptimize;

import java.util.HashMap;

/**
 * Attributes describing an activity, fragment or object: its class under the kind's name, the class it lives in,
 * and an optional index.
 */
final class PropertyLookup extends HashMap<String, Object> {
    static final String CONTEXT_KEY = "context";
    static final String INDEX_KEY = "index";

    PropertyLookup(String name, Class<?> type, Class<?> cls, Integer parameter) {
        put(name, ClassNames.normalize(type.getName()));
        if (cls != null) {
            put(CONTEXT_KEY, ClassNames.normalize(cls.getName()));
        }
        if (parameter != null) {
            put(INDEX_KEY, parameter);
        }
    }
}
