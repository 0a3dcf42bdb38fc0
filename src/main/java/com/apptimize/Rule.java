package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A rule of an {@link ActionCondition}: the condition whose visual changes select the views.
 */
public class Rule {
    static final String CONDITION = "condition";
    static final String TARGETINGS = "targetings";

    /** The visual changes of a rule's condition. */
    public static class Match {
        public final List<VisualChange> targetings;

        Match(List<VisualChange> targetings) {
            this.targetings = Collections.unmodifiableList(targetings);
        }
    }

    public final Match condition;

    Rule(Match condition) {
        this.condition = condition;
    }

    static Rule fromJson(JSONObject json) throws JSONException {
        return new Rule(new Match(VisualChange.parse(json.getJSONObject(CONDITION).getJSONArray(TARGETINGS))));
    }
}
