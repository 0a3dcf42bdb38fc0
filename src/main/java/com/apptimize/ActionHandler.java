package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

abstract class ActionHandler {
    public abstract Object evaluate(EvaluationContext evaluationContext);

    public abstract void apply(JSONObject action) throws JSONException;

    public abstract void reset();

    public boolean accepts(EvaluationContext context) {
        return false;
    }
}
