/*
 * Reads the targeting rules of a metadata node from an optional JSON array on the node's object
 * and writes them back. An empty rule list round-trips as an absent key. The shared readRules
 * helper can read a rule array under any key.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The active targeting rules of a metadata node, kept in their own array on the node's JSON object.
 */
public class Targeting {
    static final String KEY = "targeting";

    private final List<TargetingRule> rules;

    Targeting(List<TargetingRule> rules) {
        // The list is wrapped, not copied, so callers cannot change the rules through getRules,
        // but later changes to the passed list still show through.
        this.rules = Collections.unmodifiableList(rules);
    }

    /**
     * A missing key, or a value that is not an array, gives an empty list. An array element that
     * is not an object makes getJSONObject throw, so one bad entry fails the whole read.
     */
    static List<TargetingRule> readRules(JSONObject parent, String key, SdkContext environment) throws JSONException {
        List<TargetingRule> rules = new ArrayList<TargetingRule>();
        JSONArray array = parent.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            rules.add(TargetingRule.fromJson(array.getJSONObject(i), environment));
        }
        return rules;
    }

    public static Targeting fromJson(JSONObject parent, SdkContext environment) throws JSONException {
        return new Targeting(readRules(parent, KEY, environment));
    }

    public void writeTo(JSONObject parent) throws JSONException {
        // Nothing is written for no rules, so a node without targeting keeps no empty array and
        // reads back the same.
        if (!rules.isEmpty()) {
            parent.put(KEY, TargetingRule.toJsonArray(rules));
        }
    }

    public List<TargetingRule> getRules() {
        return rules;
    }
}
