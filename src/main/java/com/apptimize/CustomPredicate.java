/*
 * Evaluates to the named custom attribute from the context, and writeTo records the name under
 * KEY.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rule operand: a custom attribute of the user, by name.
 */
class CustomPredicate extends RulePredicate {
    private static final String KEY = "".intern();

    private final String name;

    CustomPredicate(String name) {
        this.name = name;
    }

    @Override
    public Object evaluate(EvaluationContext context) {
        PropertyStore properties = context.attributes();
        // Gives null both when the context has no attributes and when the name is absent, so
        // callers cannot tell these two cases apart.
        return properties != null && properties.hasKey(name) ? properties.get(name) : null;
    }

    @Override
    public void writeTo(JSONObject json) throws JSONException {
        json.put(KEY, name);
    }

    @Override
    public void reset() {
    }
}
