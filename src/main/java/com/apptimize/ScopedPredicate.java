/*
 * Rule operand that looks its name up in the attribute store of the evaluation context.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rule operand: a version attribute of the app or the system, compared as a version.
 */
class ScopedPredicate extends RulePredicate {
    private static final String KEY = "".intern();

    private final String name;

    ScopedPredicate(String name, SdkContext environment) {
        this.name = name;
    }

    @Override
    public Object evaluate(EvaluationContext context) {
        PropertyStore properties = context.attributes();
        // Yields null both when the context has no attribute store and when the store lacks the
        // name.
        return properties != null && properties.hasKey(name) ? properties.get(name) : null;
    }

    @Override
    public void writeTo(JSONObject json) throws JSONException {
        // Serialises only the name; reset has nothing to clear because the name is the whole
        // state.
        json.put(KEY, name);
    }

    @Override
    public void reset() {
    }

    @Override
    public boolean comparesAsVersion(EvaluationContext context) {
        return true;
    }
}
