package com.apptimize;

/**
 * A component whose state is kept in step across the app's processes: it reloads its state from storage, stops,
 * broadcasts after a save, and reports a checksum of its state.
 */
public interface SyncedComponent {
    void refresh();

    void stop();

    void notifySaved();

    long getChecksum();
}
