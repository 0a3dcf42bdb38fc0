/*
 * Holds one v3 metadata group as a tree leaf. It keeps the JSON it was parsed from next to the
 * parsed audience, and toJson hands back that same object instead of rebuilding it. Changing the
 * audience therefore never shows up in the JSON.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A group of v3 metadata: its audience, the visual changes that select its views.
 */
public class ExperimentGroup implements TreeNode {
    static final String AUDIENCE = "audience";

    /** The visual changes of a group's audience. */
    public static class Audience {
        public final List<VisualChange> targets;

        Audience(List<VisualChange> targets) {
            // Wraps the parsed list so callers cannot add or remove targets through the audience.
            this.targets = Collections.unmodifiableList(targets);
        }
    }

    public final Audience audience;
    private final JSONObject json;

    ExperimentGroup(Audience audience, JSONObject json) {
        this.audience = audience;
        this.json = json;
    }

    public static ExperimentGroup parse(JSONObject json) throws JSONException {
        // Fails with JSONException when the audience key is missing or is not an array.
        return new ExperimentGroup(new Audience(VisualChange.parse(json.getJSONArray(AUDIENCE))), json);
    }

    public JSONObject toJson() {
        return json;
    }

    @Override
    public boolean accept(Visitor visitor) {
        // Unlike events, a group is handed to the visitor, which decides the result.
        return visitor.visit(this);
    }

    @Override
    public List<TreeNode> getChildren() {
        return Collections.emptyList();
    }
}
