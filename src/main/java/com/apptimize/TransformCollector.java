/*
 * Walks the metadata configs and, for each one under a current variant whose rules match, records
 * variable values with their variant ids and collects actions into caller-owned collections.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

/** Collects the values and actions of every variant whose rules match, whether or not the user is assigned to it. */
class TransformCollector extends VariantVisitor {
    private final Map<String, ConfigValue> values;
    private final Map<String, Long> variantIds;
    private final List<VisualChange> content;
    /**
     * current and rules must be set through the static setters before any visit, because visit
     * reads both without a null check.
     */
    private TransformFilter current;
    private RuleFilter rules;

    TransformCollector(Map<String, ConfigValue> values, Map<String, Long> variantIds, List<VisualChange> content,
            SdkContext environment) {
        this.values = values;
        this.variantIds = variantIds;
        this.content = content;
    }

    @Override
    public boolean visit(Config v) {
        VariantState variant = current.getVariant();
        // Configs outside a variant, or under rules that do not match, are skipped, but the walk
        // goes on.
        if (variant == null || !rules.isMatching()) {
            return true;
        }
        if (v instanceof ConfigValue) {
            String name = ((ConfigValue) v).getName();
            // A later value with the same name replaces an earlier one, and the variant id is
            // replaced with it, so the two maps always agree on the variant a value came from.
            values.put(name, (ConfigValue) v);
            variantIds.put(name, variant.getId());
        }
        // This check is separate from the value check, so a config that is both a value and an
        // action config is recorded in both places.
        if (v instanceof ActionConfig) {
            content.add(((ActionConfig) v).getAction());
        }
        return true;
    }

    static TransformFilter setTransformFilter(TransformCollector collector, TransformFilter current) {
        collector.current = current;
        return current;
    }

    static RuleFilter setRuleFilter(TransformCollector collector, RuleFilter rules) {
        collector.rules = rules;
        return rules;
    }
}
