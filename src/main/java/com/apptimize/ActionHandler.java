package com.apptimize;

import org.json.JSONObject;

abstract class ActionHandler {
    public abstract Object evaluate(EvaluationContext evaluationContext);

    public abstract void apply(JSONObject action);

    public abstract void reset();

    public boolean accepts(EvaluationContext context) {
        return false;
    }
}
