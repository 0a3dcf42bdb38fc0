/*
 * Pairs a visual change with an "any" rule list and an "all" rule list. It also converts to and
 * from JSON under the keys any, all and content.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A visual change that is shown when any of one rule list matches, or when all of the other match.
 */
public class Metric extends VariantOption {
    static final String ANY = "any";
    static final String ALL = "all";
    static final String CONTENT = "content";

    private final List<TargetingRule> anyRules;
    private final List<TargetingRule> allRules;
    private final VisualChange content;

    Metric(List<TargetingRule> anyRules, List<TargetingRule> allRules, VisualChange content) {
        // unmodifiableList wraps the lists without copying them, so the getters return read-only
        // views, and later changes to the caller's lists still show through.
        this.anyRules = Collections.unmodifiableList(anyRules);
        this.allRules = Collections.unmodifiableList(allRules);
        this.content = content;
    }

    public static Metric fromJson(JSONObject json, SdkContext environment) throws JSONException {
        // Both rule lists are read by Targeting.readRules under their keys. A missing content
        // object makes getJSONObject throw a JSONException, so the whole metric fails to load.
        return new Metric(Targeting.readRules(json, ANY, environment), Targeting.readRules(json, ALL, environment),
                VisualChange.fromJson(json.getJSONObject(CONTENT)));
    }

    public JSONObject toJson() throws JSONException {
        // Writes the same three keys that fromJson reads, so its output can be parsed back.
        return new JSONObject().put(ANY, TargetingRule.toJsonArray(anyRules))
                .put(ALL, TargetingRule.toJsonArray(allRules))
                .put(CONTENT, content.toJson());
    }

    public List<TargetingRule> getAnyRules() {
        return anyRules;
    }

    public List<TargetingRule> getAllRules() {
        return allRules;
    }

    public VisualChange getContent() {
        return content;
    }
}
