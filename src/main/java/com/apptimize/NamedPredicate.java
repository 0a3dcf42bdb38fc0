package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rule operand: the groups the user is in under the given name (a set of strings).
 */
class NamedPredicate extends RulePredicate {
    private static final String KEY = "".intern();

    private final String name;

    NamedPredicate(String name) {
        this.name = name;
    }

    @Override
    public Object evaluate(EvaluationContext context) {
        return context.getValues().get(name);
    }

    @Override
    public void writeTo(JSONObject json) throws JSONException {
        json.put(KEY, name);
    }

    @Override
    public void reset() {
    }
}
