package com.apptimize;

/**
 * Kinds of events: the categories of the user-attribute profile (ACTIVE, EXPIRED) and the diagnostic events that the
 * SDK reports about itself.
 */
public enum EventType {
    ACTIVE,
    EXPIRED,
    CHECKSUM_MISMATCH,
    PARSE_ERROR,
    CONFIG_ERROR,
    CACHED_CONFIG,
    DEBUG_LOGGING
}
