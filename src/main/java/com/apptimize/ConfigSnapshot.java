package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

/** The results in force: the metadata context, the variable values, and the active variants and variable names. */
public class ConfigSnapshot {
    private final ConfigContext context;
    private final Map<String, ConfigValue> values;
    private final Map<String, ConfigValue> rawValues;
    private final Map<String, Long> valueVariants;
    private final Set<Long> activeVariants;
    private final Set<String> activeVariableNames;
    private final List<Config3> content;

    public ConfigSnapshot(ConfigContext context, Map<String, ConfigValue> values, Map<String, ConfigValue> rawValues,
            Map<String, Long> valueVariants, Set<Long> activeVariants, Set<String> activeVariableNames,
            List<Config3> content) {
        this.context = context;
        this.values = values;
        this.rawValues = rawValues;
        this.valueVariants = valueVariants;
        this.activeVariants = activeVariants;
        this.activeVariableNames = activeVariableNames;
        this.content = content;
    }

    public Set<Long> getActiveVariants() {
        return activeVariants;
    }

    public Set<String> getActiveVariableNames() {
        return activeVariableNames;
    }
}
