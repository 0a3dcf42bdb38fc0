package com.apptimize;

/**
 * The SDK rollout tiers. The value is what the override file holds; the fraction is the share of
 * users (by UUID bucket) that a tier reaches. UNSET is the sentinel.
 */
public enum RolloutState {
    UNSET(-1, 0.0), DISABLED(0, 0.0), ACTIVE(1, 1.0), INACTIVE(2, 0.0), LIMITED(3, 0.0), FULL(4, 0.0);

    private final int value;
    private final double fraction;

    RolloutState(int value, double fraction) {
        this.value = value;
        this.fraction = fraction;
    }

    public int getValue() {
        return value;
    }

    public double getFraction() {
        return fraction;
    }
}
