package com.apptimize;

/** Kinds of SDK issues reported through the event reporter. */
public enum EventKind {
    SETTING_SAVE_FAILED,
    DEBUG_CERTIFICATE,
    DUPLICATE_EVENT,
    RECORD_ON_COLLECTION_VIEW
}
