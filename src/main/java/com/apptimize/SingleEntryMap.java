/*
 * A HashMap created with exactly one entry, name to value, that also keeps the manager, name and
 * value in final fields.
 */
package com.apptimize;

import java.util.HashMap;

class SingleEntryMap extends HashMap<String,Object> {
    final TestManager testManager;
    final String name;
    final Object value;

    SingleEntryMap(TestManager testManager, String name, Object value)
    {
        this.testManager = testManager;
        this.name = name;
        this.value = value;

        this.put(this.name, this.value);
    }
}
