package com.apptimize;

/** The dashboard link that has completed its handshake, if any. */
final class ActiveConnection {
    private ActiveConnection() {
    }

    static void set(ServerConnection connection) {
    }

    static void clear() {
    }
}
