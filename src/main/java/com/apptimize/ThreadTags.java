package com.apptimize;

/** Tags of the named worker threads. */
final class ThreadTags {
    static final String NETWORK = "network";

    private ThreadTags() {
    }
}
