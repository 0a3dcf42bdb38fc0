package com.apptimize;

/** Selects one of the SDK's event databases. */
public enum StoreKey {
    PRIMARY,
    SECONDARY
}
