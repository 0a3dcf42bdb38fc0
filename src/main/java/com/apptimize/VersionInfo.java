package com.apptimize;

/** Version of the dashboard protocol that this SDK speaks. */
final class VersionInfo {
    static final String PROTOCOL_VERSION = "1";

    private VersionInfo() {
    }

    static String current() {
        return PROTOCOL_VERSION;
    }
}
