package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

/** The results in force: the active variants and variable names. */
public class ConfigSnapshot {
    private final Set<Long> activeVariants;
    private final Set<String> activeVariableNames;

    public ConfigSnapshot(ConfigContext context, Map<String, ConfigValue> values, Map<String, ConfigValue> rawValues,
            Map<String, Long> valueVariants, Set<Long> activeVariants, Set<String> activeVariableNames,
            List<Config3> content) {
        this.activeVariants = activeVariants;
        this.activeVariableNames = activeVariableNames;
    }

    public Set<Long> getActiveVariants() {
        return activeVariants;
    }

    public Set<String> getActiveVariableNames() {
        return activeVariableNames;
    }
}
