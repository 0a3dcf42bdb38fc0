package com.apptimize;

/** Stages of a {@link SessionManager}. */
enum State {
    INITIAL, STARTED, WAITING, RUNNING
}
