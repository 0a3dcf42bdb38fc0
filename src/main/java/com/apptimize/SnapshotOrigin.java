package com.apptimize;

/** Where a new results snapshot came from: computed in this process, or restored from another process. */
enum SnapshotOrigin {
    LOCAL,
    REMOTE
}
