package com.apptimize;

import java.util.Map;
import java.util.Set;

public class MapAccessor {

    final ExperimentSource outer;

    public MapAccessor(ExperimentSource source) {
        this.outer = source;
    }
    public Map<String, Set<String>> getGroups() {
        return outer.getGroups();
    }
}
