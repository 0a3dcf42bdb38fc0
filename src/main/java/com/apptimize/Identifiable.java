package com.apptimize;

import org.json.JSONArray;

/**
 * A metadata node with an id and a seed that turns its targeting rules into JSON for a context.
 */
public interface Identifiable {
    /** The node's id; null when it has none. */
    Long getId();

    Long getSeed();

    /** The active rules that match the context. */
    JSONArray toConfigsJson(EvaluationContext context);

    /** The inactive rules that do not match the context. */
    JSONArray toSettingsJson(EvaluationContext context);
}
