/*
 * Buffers event records in memory and writes them to the store in one committed transaction, on a
 * task repeating every two seconds or when a caller flushes. Each instance method except stop
 * first calls the worker's check, and all of them hold this object's lock, so adds, counts and
 * flushes never interleave.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class EventPersister {
    private final List<EventRecord> events = new LinkedList<EventRecord>();
    private final EventStore storeProvider;
    private ScheduledFuture<?> flushTask;
    private SdkContext callbacks;

    private EventPersister(EventStore storeProvider, SdkContext callbacks) {
        this.storeProvider = storeProvider;
        this.callbacks = callbacks;

    }

    public static EventPersister start(EventStore storeProvider, SdkContext callbacks, ScheduledExecutorService scheduler) {
        EventPersister res = new EventPersister(storeProvider, callbacks);

        // With a fixed delay, each run starts 2000 ms after the previous one ends, so a slow write
        // never overlaps the next.
        res.flushTask = scheduler.scheduleWithFixedDelay(
                new PersisterFlushTask(callbacks, res),
                2000, 2000, TimeUnit.MILLISECONDS);

        return res;
    }

    public synchronized void stop() {
        this.flushTask.cancel(false);
    }

    public synchronized void add(EventRecord rec) {
        callbacks.getWorker().check();
        events.add(rec);
    }

    public synchronized int size() {
        callbacks.getWorker().check();
        return events.size();
    }

    public synchronized void flush() {
        callbacks.getWorker().check();

        if(events.isEmpty()) {
            return;
        }
        // Disk writes are allowed on this thread for the write, and the earlier policy is restored
        // even when the write throws.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            StoreWriter stored = storeProvider.getStorage().openWriter();
            try {
                stored.addEvents(events);
                stored.commit();
            } finally {
                stored.close();
            }
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
        // The buffer is cleared only after the commit; if the write throws, the events stay for
        // the next flush.
        events.clear();
    }

    public synchronized void flushTo(StoreWriter stored) {
        callbacks.getWorker().check();
        if(events.isEmpty()) {
            return;
        }
        // Unlike flush, this neither commits nor clears the buffer.
        stored.addEvents(events);
    }

    public synchronized void clear() {
        callbacks.getWorker().check();
        events.clear();
    }
}
