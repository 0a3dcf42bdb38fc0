package com.apptimize;

/** The kinds of metadata sync that a refresh requests or reschedules. */
enum SyncTypes {
    TYPE_A,
    TYPE_B,
    TYPE_C
}
