package com.apptimize;

import java.util.Map;
import java.util.Set;

/** Gives the user's groups: for each name, the set of group values. */
public interface ExperimentSource {
    Map<String, Set<String>> getGroups();
}
