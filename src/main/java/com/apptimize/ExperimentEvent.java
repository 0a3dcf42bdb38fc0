/*
 * Models one named metadata event as a leaf of the metadata tree. Its targeting rules are the
 * active rules and its schedule rules are the inactive ones. In JSON the name, the targeting
 * fields and the schedule fields all sit side by side in one flat object: fromJson reads each part
 * from that object, and toJson writes each part back into a single new one.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named event of the metadata; it happens for the user when its targeting rules match.
 */
public class ExperimentEvent implements RuleProvider, TreeNode {
    static final String NAME = "name";

    private final String name;
    private final Targeting targeting;
    private final Schedule schedule;

    ExperimentEvent(String name, Targeting targeting, Schedule schedule) {
        this.name = name;
        this.targeting = targeting;
        this.schedule = schedule;
    }

    public static ExperimentEvent fromJson(JSONObject json, SdkContext environment) throws JSONException {
        return new ExperimentEvent(json.getString(NAME), Targeting.fromJson(json, environment),
                Schedule.fromJson(json, environment));
    }

    public JSONObject toJson() throws JSONException {
        // The name goes in first; targeting and schedule then add their own keys to this same
        // object.
        JSONObject json = new JSONObject().put(NAME, name);
        targeting.writeTo(json);
        schedule.writeTo(json);
        return json;
    }

    public String getName() {
        return name;
    }

    @Override
    public List<TargetingRule> getActiveRules() {
        return targeting.getRules();
    }

    @Override
    public List<TargetingRule> getInactiveRules() {
        return schedule.getRules();
    }

    @Override
    public boolean accept(Visitor visitor) {
        // Returns true without calling the visitor, so visiting never reaches this event itself.
        return true;
    }

    @Override
    public List<TreeNode> getChildren() {
        return Collections.emptyList();
    }
}
