package com.apptimize;

/** The dashboard link that has completed its handshake, if any. */
final class ActiveConnection {
    private static volatile ServerConnection current;

    private ActiveConnection() {
    }

    static void set(ServerConnection connection) {
        current = connection;
    }

    static void clear() {
        current = null;
    }
}
