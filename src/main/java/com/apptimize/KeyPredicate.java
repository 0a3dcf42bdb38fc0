/*
 * Rule operand that is TRUE when any result in the evaluation context has this name and FALSE
 * otherwise; it writes the name into the rule's JSON.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rule operand: whether the metadata event of the given name happened for the user.
 */
class KeyPredicate extends RulePredicate {
    private static final String KEY = "".intern();

    private final String name;

    KeyPredicate(String name) {
        this.name = name;
    }

    @Override
    public Object evaluate(EvaluationContext context) {
        // The scan stops at the first match, and an empty result list gives FALSE.
        for (ExperimentEvent event : context.getResults()) {
            if (name.equals(event.getName())) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    @Override
    public void writeTo(JSONObject json) throws JSONException {
        json.put(KEY, name);
    }

    /**
     * Keeps no state between evaluations, so there is nothing to reset.
     */
    @Override
    public void reset() {
    }
}
