package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inactive targeting rules of a metadata node, kept in their own array on the node's JSON object.
 */
public class Schedule {
    static final String KEY = "schedule";

    private final List<TargetingRule> rules;

    Schedule(List<TargetingRule> rules) {
        this.rules = Collections.unmodifiableList(rules);
    }

    public static Schedule fromJson(JSONObject parent, SdkContext environment) throws JSONException {
        return new Schedule(Targeting.readRules(parent, KEY, environment));
    }

    public void writeTo(JSONObject parent) throws JSONException {
        if (!rules.isEmpty()) {
            parent.put(KEY, TargetingRule.toJsonArray(rules));
        }
    }

    public List<TargetingRule> getRules() {
        return rules;
    }
}
