/*
 * Thin wrapper that delegates each getGroups call to its ExperimentSource, caching nothing.
 */
package com.apptimize;

import java.util.Map;
import java.util.Set;

public class MapAccessor {

    final ExperimentSource source;

    public MapAccessor(ExperimentSource source) {
        this.source = source;
    }
    public Map<String, Set<String>> getGroups() {
        return source.getGroups();
    }
}
