package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/** Finds the metadata events whose targeting rules all match the evaluation context. */
public class EventEvaluator {
    private List<ExperimentEvent> results = new ArrayList<ExperimentEvent>();

    public synchronized void evaluate(List<ExperimentEvent> events, EvaluationContext context) {
        List<ExperimentEvent> matched = new ArrayList<ExperimentEvent>();
        for (ExperimentEvent event : events) {
            if (matches(event.getActiveRules(), context)) {
                matched.add(event);
            }
        }
        results = matched;
    }

    /** Whether every rule matches the context (true when there are none). */
    static boolean matches(List<TargetingRule> rules, EvaluationContext context) {
        if (rules != null) {
            for (TargetingRule rule : rules) {
                Boolean result = rule.evaluate(context);
                if (result == null || !result) {
                    return false;
                }
            }
        }
        return true;
    }

    public synchronized List<ExperimentEvent> getResults() {
        return results;
    }
}
