package com.apptimize;

import java.util.HashMap;

class SingleEntryMap extends HashMap<String,Object> {
    final TestManager testManager;
    final String name;
    final Object obj;

    SingleEntryMap(TestManager testManager, String name, Object obj)
    {
        this.testManager = testManager;
        this.name = name;
        this.obj = obj;

        this.put(this.name, this.obj);
    }
}
