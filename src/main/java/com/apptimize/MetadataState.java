package com.apptimize;

/** The metadata state the app's {@link Apptimize.MetadataStateChangedListener}s are told of. */
public enum MetadataState {
    /** Metadata is at hand (downloaded in this run). */
    AVAILABLE,
    /** The last sync got the server's current metadata. */
    UP_TO_DATE,
    /** Lookups of targeting URLs are still under way. */
    REFRESHING
}
