package com.apptimize;

import java.util.List;

/**
 * Provides the active and the inactive lists of targeting rules.
 */
public interface RuleProvider
{

    /**
     * Returns the list of active targeting rules.
     *
     * @return the active {@link TargetingRule} instances
     */
    List<TargetingRule> getActiveRules();

    /**
     * Returns the list of inactive targeting rules.
     *
     * @return the inactive {@link TargetingRule} instances
     */
    List<TargetingRule> getInactiveRules();
}
