/*
 * Read-only store of keyed values with presence and boolean-flag lookups.
 */
package com.apptimize;

import java.util.Map;

public interface PropertyStore {
    public Map<String, Object> getAll();

    public Object get(String key);

    public boolean hasKey(String key);

    public boolean getFlag(String key);
}
