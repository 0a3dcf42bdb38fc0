/*
 * Wraps one EventDatabaseHelper, built from the context, store key and executor. getStorage
 * returns that same helper as the StorageProvider on every call.
 */
package com.apptimize;

import android.content.Context;

import java.util.concurrent.ThreadPoolExecutor;

/** The event database selected by a {@link StoreKey}. */
public class PersistentEventStore implements EventStore {
    private final EventDatabaseHelper helper;

    public PersistentEventStore(Context context, StoreKey key, ThreadPoolExecutor executor) {
        this.helper = new EventDatabaseHelper(context, key, executor);
    }

    @Override
    public StorageProvider getStorage() {
        return helper;
    }
}
