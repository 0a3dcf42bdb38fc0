package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The results in force: the metadata they were computed from, the variable values of the user's variants with the
 * variant each came from, and the active variants and variable names.
 */
public class ConfigSnapshot {
    private final ConfigContext context;
    private final Map<String, ConfigValue> values;
    private final Map<String, Long> valueVariants;
    private final Set<Long> activeVariants;
    private final Set<String> activeVariableNames;

    public ConfigSnapshot(ConfigContext context, Map<String, ConfigValue> values, Map<String, ConfigValue> rawValues,
            Map<String, Long> valueVariants, Set<Long> activeVariants, Set<String> activeVariableNames,
            List<VisualChange> content) {
        this.context = context;
        this.values = values;
        this.valueVariants = valueVariants;
        this.activeVariants = activeVariants;
        this.activeVariableNames = activeVariableNames;
    }

    public ConfigContext getContext() {
        return context;
    }

    public Map<String, ConfigValue> getValues() {
        return values;
    }

    public Map<String, Long> getValueVariants() {
        return valueVariants;
    }

    public Set<Long> getActiveVariants() {
        return activeVariants;
    }

    public Set<String> getActiveVariableNames() {
        return activeVariableNames;
    }
}
