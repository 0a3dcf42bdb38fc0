package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A v3 entity whose value depends on rules, each with the visual changes it targets.
 */
public class ActionCondition extends DebugFlags {
    static final String RULES = "rules";

    private final List<Rule> rules;

    ActionCondition(JSONObject json) throws JSONException {
        List<Rule> list = new ArrayList<Rule>();
        JSONArray array = json.getJSONArray(RULES);
        for (int i = 0; i < array.length(); i++) {
            list.add(Rule.fromJson(array.getJSONObject(i)));
        }
        this.rules = Collections.unmodifiableList(list);
    }

    public List<Rule> getRules() {
        return rules;
    }
}
