package com.apptimize;

/** A database of events and key/value settings. */
public interface StorageProvider {
    /** Drops all stored data. */
    void reset();

    /** Opens a read transaction. */
    EventCursor openCursor();

    /** Opens a write transaction. */
    StoreWriter openWriter();
}
