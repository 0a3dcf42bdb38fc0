package com.apptimize;

/**
 * A code-block test the app writes: the baseline runs unless a variant applies.
 */
public abstract class ApptimizeTest {
    public abstract void baseline();
}
