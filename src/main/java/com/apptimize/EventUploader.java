package com.apptimize;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * The {@link EventSink} of an {@link EventQueue}: builds the records on its own event thread, buffers them
 * ({@link EventPersister}, which persists them), and uploads the stored records through the queue's {@link EventSender};
 * the records that the server accepted are deleted.
 */
public class EventUploader implements EventSink {
    static final String TAG = EventUploader.class.getSimpleName();

    final EventQueue owner;
    boolean stopped;

    private final Object taskLock = new Object();
    private final AtomicReference<CountDownLatch> pendingLatch = new AtomicReference<CountDownLatch>();
    private final Set<EventSource> filters = EnumSet.noneOf(EventSource.class);
    private volatile String sessionId;
    private EventThread thread;
    private Handler handler;
    /** Set on the event thread while an upload's response is pending, so that no event is posted twice. */
    private boolean uploading;

    public EventUploader(EventQueue owner) {
        this.owner = owner;
    }

    @Override
    public synchronized void start() {
        if (thread == null) {
            thread = new EventThread(this);
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        stopped = false;
    }

    @Override
    public void stop() {
        post(new UploaderCleanupTask(this));
    }

    @Override
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public synchronized void setFilters(Set<EventSource> filters) {
        this.filters.clear();
        this.filters.addAll(filters);
    }

    @Override
    public void submit(RequestBuilder<?, ?> event, EntryStoreFlushing flushing) {
        post(new EntryStoreTask(this, event, flushing));
    }

    @Override
    public void send(List<JSONObject> events, HttpURLConnection connection) {
        post(new PostEntriesResultTask(this, events, connection));
    }

    @Override
    public boolean isSuspended() {
        return pendingLatch.get() != null;
    }

    /** Deletes the buffered and the stored events (on the worker); the event thread waits meanwhile. */
    @Override
    public void clear() {
        CountDownLatch latch = new CountDownLatch(1);
        pendingLatch.set(latch);
        post(new LatchAwaitTask(this, latch));
        try {
            owner.context.getWorker().runSync(new SdkMessage() {
                @Override
                public void run() {
                    synchronized (taskLock) {
                        owner.buffer.clear();
                        deleteStored(null);
                    }
                }
            });
        } finally {
            new LatchCountdownTask(this, latch).run();
        }
    }

    /** Uploads the stored events; called off the event thread, it is posted there. */
    @Override
    public void flush() {
        if (!isEventThread()) {
            post(new UploadFlushTask(this));
            return;
        }
        if (stopped || uploading) {
            return;
        }
        final List<JSONObject> pending = new ArrayList<JSONObject>();
        owner.context.getWorker().runSync(new SdkMessage() {
            @Override
            public void run() {
                pending.addAll(owner.loadPendingEvents());
            }
        });
        if (pending.isEmpty()) {
            return;
        }
        try {
            HttpURLConnection connection = owner.sender.post(sessionId, pending);
            uploading = true;
            owner.send(pending, connection);
        } catch (IOException e) {
            Logger.logException(TAG, "Upload of " + pending.size() + " events failed", e);
        }
    }

    Object getTaskLock() {
        return taskLock;
    }

    AtomicReference<CountDownLatch> getPendingLatch() {
        return pendingLatch;
    }

    void assertEventThread() {
        if (!isEventThread()) {
            throw new IllegalStateException("Not on the event thread: " + Thread.currentThread().getName());
        }
    }

    /** Builds the record and buffers it, unless its source is filtered out. */
    void addEntry(RequestBuilder<?, ?> builder, EntryStoreFlushing flushing) {
        if (stopped) {
            return;
        }
        EventSource source = builder.getSource();
        synchronized (this) {
            if (source != null && filters.contains(source)) {
                return;
            }
        }
        EventRecord record = builder.build();
        synchronized (taskLock) {
            owner.buffer.add(record);
        }
        if (flushing == EntryStoreFlushing.IMMEDIATE) {
            flush();
        }
    }

    /**
     * Deletes the posted events if the server accepted them, then uploads what was stored meanwhile; otherwise they
     * stay for the next upload.
     */
    void processResponse(List posted, HttpURLConnection connection) {
        boolean accepted = false;
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                Logger.warn(TAG, "Event upload rejected: HTTP " + code);
                return;
            }
            deleteStored((List<JSONObject>) posted);
            accepted = true;
        } catch (IOException e) {
            Logger.logException(TAG, "Event upload failed", e);
        } finally {
            uploading = false;
            connection.disconnect();
        }
        if (accepted) {
            flush();
        }
    }

    /** Deletes the given events from the store, or all stored events when {@code events} is null. */
    private void deleteStored(List<JSONObject> events) {
        synchronized (taskLock) {
            StoreWriter stored = owner.dbProvider.getStorage().openWriter();
            try {
                List<JSONObject> deleted = events != null ? events : stored.readAll();
                if (!deleted.isEmpty()) {
                    stored.deleteEvents(deleted);
                }
                stored.commit();
            } finally {
                stored.close();
            }
        }
    }

    private boolean isEventThread() {
        Handler h = handler;
        return h != null && Looper.myLooper() == h.getLooper();
    }

    private void post(SdkMessage task) {
        Handler h;
        synchronized (this) {
            h = handler;
        }
        if (h == null) {
            Logger.warn(TAG, "Event thread not started");
            return;
        }
        h.post(task);
    }
}
