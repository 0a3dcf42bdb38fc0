package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The user's attributes that targeting rules are evaluated against (see {@link EvaluationContext#keys()}):
 * a read-only copy of the given names and values. A name may be present with a null value.
 */
public class UserAttributes implements PropertyStore {
    private final Map<String, Object> values;

    public UserAttributes(Map<String, Object> values) {
        this.values = Collections.unmodifiableMap(new HashMap<String, Object>(values));
    }

    @Override
    public Map<String, Object> getAll() {
        return values;
    }

    @Override
    public Object get(String key) {
        return values.get(key);
    }

    @Override
    public boolean hasKey(String key) {
        return values.containsKey(key);
    }

    @Override
    public boolean getFlag(String key) {
        return Boolean.TRUE.equals(values.get(key));
    }
}
