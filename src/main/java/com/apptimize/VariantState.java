/*
 * Holds one variant parsed from metadata JSON and writes it back in the same shape: id, name and
 * seed at the top level, targeting and schedule written by their own types, and configs under
 * settings. As a tree node it visits itself and exposes its configs as children, so a walk reaches
 * each Config after its variant. Its two rule lists feed the JSON arrays for matching active rules
 * and non-matching inactive rules.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A variant: its id and name, its targeting rules and the settings ({@link Config}) it applies.
 */
public class VariantState implements Identifiable, RuleProvider, TreeNode {
    static final String ID = "id";
    static final String NAME = "name";
    static final String SEED = "seed";
    static final String SETTINGS = "settings";

    private final Long id;
    private final String name;
    private final Long seed;
    private final Targeting targeting;
    private final Schedule schedule;
    private final List<Config> configs;

    VariantState(Long id, String name, Long seed, Targeting targeting, Schedule schedule, List<Config> configs) {
        this.id = id;
        this.name = name;
        this.seed = seed;
        this.targeting = targeting;
        this.schedule = schedule;
        // Wrapped read-only, so neither getConfigs nor getChildren lets callers change the list.
        this.configs = Collections.unmodifiableList(configs);
    }

    public static VariantState fromJson(JSONObject json, SdkContext callbacks) throws JSONException {
        // An absent id or seed stays null rather than zero; an absent settings array gives an
        // empty config list.
        Long id = json.has(ID) ? json.getLong(ID) : null;
        Long seed = json.has(SEED) ? json.getLong(SEED) : null;
        List<Config> configs = new ArrayList<Config>();
        JSONArray array = json.optJSONArray(SETTINGS);
        for (int i = 0; array != null && i < array.length(); i++) {
            configs.add(Config.parse(array.getJSONObject(i), callbacks));
        }
        return new VariantState(id, json.optString(NAME, null), seed, Targeting.fromJson(json, callbacks),
                Schedule.fromJson(json, callbacks), configs);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // Null fields and an empty config list are left out, so a variant parsed without them is
        // written back without them.
        if (id != null) {
            json.put(ID, id.longValue());
        }
        if (name != null) {
            json.put(NAME, name);
        }
        if (seed != null) {
            json.put(SEED, seed.longValue());
        }
        targeting.writeTo(json);
        schedule.writeTo(json);
        if (!configs.isEmpty()) {
            JSONArray array = new JSONArray();
            for (Config config : configs) {
                array.put(config.toJson());
            }
            json.put(SETTINGS, array);
        }
        return json;
    }

    @Override
    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public Long getSeed() {
        return seed;
    }

    public List<Config> getConfigs() {
        return configs;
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
    public JSONArray toConfigsJson(EvaluationContext context) {
        // Keeps only active rules that match the context; toSettingsJson below keeps inactive
        // rules that do not match.
        Collection<TargetingRule> rules = TargetingRule.filterMatching(getActiveRules(), context);
        return TargetingRule.toJsonArrayFor(rules, context);
    }

    @Override
    public JSONArray toSettingsJson(EvaluationContext context) {
        Collection<TargetingRule> rules = TargetingRule.filterNotMatching(getInactiveRules(), context);
        return TargetingRule.toJsonArrayFor(rules, context);
    }

    @Override
    public boolean accept(Visitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<TreeNode> getChildren() {
        // Typed as a list of TreeNode so the configs can be walked as children.
        return Collections.<TreeNode>unmodifiableList(configs);
    }
}
