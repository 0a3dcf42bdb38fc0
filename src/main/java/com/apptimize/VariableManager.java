package com.apptimize;

import java.util.Map;

/** The SDK's variable state, as the dashboard link reads and previews it. */
interface VariableManager {
    /** The listener runs whenever the variables change. */
    void addListener(Runnable listener);

    /** Re-reads the variables from the current metadata. */
    void refresh();

    /** Applies an experiment sent from the dashboard for preview. */
    void applyExperiment(Experiment experiment);

    Map<String, Object> currentUserState();

    Map<String, Object> currentDeviceState();

    Map<String, Object> currentAppState();

    Map<String, Object> currentSessionState();

    Map<String, Object> currentAttributes();

    Map<String, Object> currentTargeting();

    Map<String, ?> getVariables(VariableScope scope);
}
