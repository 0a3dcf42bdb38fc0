/*
 * A variant walk calls visit on each node. The static setters must attach both filters before the
 * walk starts. The filters are read on every visit, so their state at each node decides what is
 * added. getNames returns the live set, not a copy.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;

/** Collects the names of the variables that the tracked variants with matching rules define. */
class KeyCollector extends VariantVisitor {
    private TrackedFilter tracked;
    private RuleFilter rules;
    private final Set<String> names = new HashSet<String>();

    @Override
    public boolean visit(Config v) {
        // Duplicate names collapse in the set; a null filter here throws NullPointerException.
        if (v instanceof ConfigValue && tracked.isTracked() && rules.isMatching()) {
            names.add(((ConfigValue) v).getName());
        }
        return true;
    }

    /**
     * Returns the filter it attaches, so a caller can attach and keep it in one expression.
     */
    static TrackedFilter setTrackedFilter(KeyCollector collector, TrackedFilter tracked) {
        collector.tracked = tracked;
        return tracked;
    }

    static RuleFilter setRuleFilter(KeyCollector collector, RuleFilter rules) {
        collector.rules = rules;
        return rules;
    }

    static Set<String> getNames(KeyCollector collector) {
        return collector.names;
    }
}
