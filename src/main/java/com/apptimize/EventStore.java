package com.apptimize;

/** Gives access to one of the SDK's databases. */
public interface EventStore {
    StorageProvider getStorage();
}
