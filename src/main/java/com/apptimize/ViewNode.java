/*
 * Contract for a node in a tracked view tree: JSON output, its descriptors and match state,
 * lifecycle calls such as initialize, pause and update, notice of binding changes, and start and
 * stop events.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public interface ViewNode {
    JSONObject toJson() throws JSONException;

    List<AttributeMap> getDescriptors();

    void propagate(boolean initial, Set<ViewNode> initialized);

    MatchTree getState();

    void collectNodes(Set<ViewNode> nodes);

    void initialize();

    void update(ViewNode source, Integer viewIndex);

    void pause();

    void refreshState();

    void replaceChildren();

    void onBindingChanged(ValueBinding<?, ?, ?> binding, Method setter);

    void fireStartEvents();

    void fireStopEvents();
}
