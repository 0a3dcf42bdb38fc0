package com.apptimize;

import java.util.UUID;

/** The current session: an id, renewed when the session is reset. */
final class SessionState {
    private String id = UUID.randomUUID().toString();

    synchronized void reset() {
        id = UUID.randomUUID().toString();
        Logger.info(SessionState.class.getSimpleName(), "New session " + id);
    }

    synchronized String getId() {
        return id;
    }
}
