package com.apptimize;

/** The session the events are stamped with: its start time and the claim fraction (numerator / denominator). */
public class SdkSession {
    private final long startTime;
    private final long claimNumerator;
    private final long claimDenominator;

    public SdkSession(long startTime, long claimNumerator, long claimDenominator) {
        this.startTime = startTime;
        this.claimNumerator = claimNumerator;
        this.claimDenominator = claimDenominator;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getClaimNumerator() {
        return claimNumerator;
    }

    public long getClaimDenominator() {
        return claimDenominator;
    }
}
