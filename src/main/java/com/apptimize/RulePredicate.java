/*
 * Base of a rule operand: evaluate yields its value in a context, writeTo serialises it, and reset
 * clears any held state.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

abstract class RulePredicate {
    public abstract Object evaluate(EvaluationContext evaluationContext);

    public abstract void writeTo(JSONObject json) throws JSONException;

    public abstract void reset();

    public boolean comparesAsVersion(EvaluationContext context) {
        return false;
    }
}
