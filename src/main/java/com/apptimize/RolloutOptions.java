package com.apptimize;

/** How the SDK rollout tier is chosen: forced (the options decide alone) and enabled. */
public class RolloutOptions {
    private final boolean forced;
    private final boolean enabled;

    public RolloutOptions(boolean forced, boolean enabled) {
        this.forced = forced;
        this.enabled = enabled;
    }

    public boolean isForced() {
        return forced;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
