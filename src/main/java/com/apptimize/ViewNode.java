package com.apptimize;

import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public interface ConfigNode {
    JSONObject toJson();

    List<AttributeMap> getEntries();

    void applyState(boolean initial, Set<ConfigNode> initialized);

    MatchTree getTracker();

    void visit(Set<ConfigNode> nodes);
}
