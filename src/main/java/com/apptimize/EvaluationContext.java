package com.apptimize;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What targeting rules are evaluated against: the user's attributes, the lookup URL templates and
 * the values put into them, the user id, the lookup responses (keyed by URL), and, once the metadata
 * is being applied, the events that happened and the user's groups.
 * Immutable: the with* methods return changed copies.
 */
public class EvaluationContext {
    private final PropertyStore properties;
    private final Map<String, String> urlTemplates;
    private final Map<String, Object> placeholderValues;
    private final int userId;
    private final Map<String, Object> responses;
    private final List<ExperimentEvent> results;
    private final Map<String, Set<String>> values;

    public EvaluationContext(PropertyStore properties, Map<String, String> urlTemplates,
                             Map<String, Object> placeholderValues, int userId, Map<String, Object> responses) {
        this(properties, urlTemplates, placeholderValues, userId, responses,
                Collections.<ExperimentEvent>emptyList(), Collections.<String, Set<String>>emptyMap());
    }

    private EvaluationContext(PropertyStore properties, Map<String, String> urlTemplates,
                              Map<String, Object> placeholderValues, int userId, Map<String, Object> responses,
                              List<ExperimentEvent> results, Map<String, Set<String>> values) {
        this.properties = properties;
        this.urlTemplates = urlTemplates;
        this.placeholderValues = placeholderValues;
        this.userId = userId;
        this.responses = responses;
        this.results = results;
        this.values = values;
    }

    /** The user's attributes. */
    public PropertyStore attributes() {
        return properties;
    }

    public Map<String, String> urlTemplates() {
        return urlTemplates;
    }

    public Map<String, Object> placeholderValues() {
        return placeholderValues;
    }

    public int userId() {
        return userId;
    }

    public Map<String, Object> getResponses() {
        return responses;
    }

    public List<ExperimentEvent> getResults() {
        return results;
    }

    public Map<String, Set<String>> getValues() {
        return values;
    }

    public EvaluationContext withResults(List<ExperimentEvent> results) {
        return new EvaluationContext(properties, urlTemplates, placeholderValues, userId, responses, results, values);
    }

    public EvaluationContext withValues(Map<String, Set<String>> values) {
        return new EvaluationContext(properties, urlTemplates, placeholderValues, userId, responses, results, values);
    }

    /** Nothing here depends on the metadata revision: the context is returned as it is. */
    public EvaluationContext withRevision(int revision) {
        return this;
    }
}
