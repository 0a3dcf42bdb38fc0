/*
 * Builds typed requests for tracked events, status, records, resets, polls and batches, and hands
 * them to an EventSink with an IMMEDIATE or DEFERRED flushing mode. Before dispatch, each request
 * gets the session's claim values, the session start time and a snapshot of the default-filter
 * attributes. Lifecycle calls (start, stop, flush, clear, session id, filters) go straight to the
 * sink created in the constructor. On the worker thread it can also read or count persisted
 * events, holding the buffer's lock while it does so.
 */
package com.apptimize;

import android.os.StrictMode;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class EventQueue {
    static final String TAG = EventQueue.class.getSimpleName();

    public static boolean ENABLED = false;

    /**
     * Captured once from the session at construction. Every request is stamped with this value,
     * not with the time it was queued.
     */
    final long startTime;

    final SdkContext context;

    /**
     * Stays null when a method lookup fails, because the exception is only logged.
     */
    EventForwarder forwarder;

    final EventStore dbProvider;

    final EventSender sender;

    final TaskExecutor executor;

    /**
     * Besides holding unsaved events, this object is the lock that stops buffer flushes and
     * storage reads from interleaving.
     */
    final EventPersister buffer;

    private final AttributeStore attributes;

    private EventSink eventSink;

    public EventQueue(EventStore dbProvider,
                      AttributeStore attributes,
                      EventSender eventSender,
                      SdkContext context,
                      EventPersister buffer,
                      TaskExecutor taskExecutor) {
        this.dbProvider = dbProvider;
        this.attributes = attributes;
        this.sender = eventSender;
        this.context = context;
        this.buffer = buffer;

        this.executor = taskExecutor;

        startTime = this.context.getSession().getStartTime();

        try {
            // Methods are found by name and exact parameter types (RequestBuilder with
            // EntryStoreFlushing, and String). Changing either signature makes the lookup throw,
            // and the forwarder is then never built.
            forwarder = new SessionMethodBinder(this)
                    .addMethod(dispatchMethodKey, EventQueue.class.getDeclaredMethod("", RequestBuilder.class, EntryStoreFlushing.class))
                    .addMethod(sessionMethodKey, EventQueue.class.getDeclaredMethod("", String.class))
                    .build(context.getWorker());
        } catch (NoSuchMethodException e) {
            Logger.logException(TAG, bindFailedMessage, e);
        }

        // The sink is created last, so every field is already set when EventUploader receives this
        // queue.
        this.eventSink = createSink();
    }

    public void setSessionId(String sessionId) {
        eventSink.setSessionId(sessionId);
    }

    public void flushEvents() {
        eventSink.flush();
    }

    public void clear() {
        eventSink.clear();
    }

    public void start() {
        eventSink.start();
    }

    public void stop() {
        eventSink.stop();
    }

    public void setFilters(Set<EventSource> filters) {
        eventSink.setFilters(filters);
    }

    /**
     * Send a single RequestBuilder.
     */
    protected void dispatchEvent(RequestBuilder<?,?> event, EntryStoreFlushing persistence) {
        dispatch(event, persistence);
    }

    /**
     * Session events, single records, polls and record lists use IMMEDIATE flushing, while status,
     * reset and batch requests use DEFERRED.
     */
    protected void track(String eventName, EventSource source, Map<String,Object> metadata) {
        SessionRequestBuilder event = SessionRequest.create()
                .setName(eventName)
                .setSource(source)
                .setData(metadata);

        enqueue(event, EntryStoreFlushing.IMMEDIATE);
    }

    protected void sendStatus(String eventName, Map<String,Object> data) {
        KeyedRequestBuilder event = KeyedRequest.create()
                .setName(eventName)
                .setData(data);

        enqueue(event, EntryStoreFlushing.DEFERRED);
    }

    /**
     * Send a single TimeTriple.
     */
    protected void sendRecord(TimeTriple record) {
        // The record's first element becomes the request id.
        RecordsRequestBuilder event = RecordsRequest.create()
                .setId(record.getFirst())
                .setRecord(record);

        enqueue(event, EntryStoreFlushing.IMMEDIATE);
    }

    protected void sendReset() {
        ActionRequestBuilder event = ActionRequest.create();

        enqueue(event, EntryStoreFlushing.DEFERRED);
    }

    protected void sendPoll() {
        SimpleBuilder event = BaseRequest.create();
        enqueue(event, EntryStoreFlushing.IMMEDIATE);
    }

    /**
     * Send a list of TimeTriples.
     */
    protected void sendRecordsByType(int first, Set<Long> idSet, List<TimeTriple> list) {
        PagedRequest.Builder event = PagedRequest.create()
                .setIndex(first)
                .setIds(idSet)
                .setRecords(list);

        enqueue(event, EntryStoreFlushing.IMMEDIATE);
    }

    /**
     * Send a list of TimeTriples.
     */
    protected void sendRecords(Set<Long> idSet, List<TimeTriple> list) {
        // Besides the params added in enqueue, this request also carries the default-filter
        // attributes as its data.
        ItemListBuilder event = IdRequest.create()
                .setIds(idSet)
                .setRecords(list)
                .setData(attributes.getByFilter(AttributeProfile.defaultFilter()));

        enqueue(event, EntryStoreFlushing.IMMEDIATE);
    }

    protected void sendBatch(List<AttributeMap> events) {
        BatchRequest.Builder event = BatchRequest.create()
                .setEvents(events);

        enqueue(event, EntryStoreFlushing.DEFERRED);
    }

    protected void onBatchSent(List<AttributeMap> buffer) {}

    /**
     * Must run on the worker thread. The buffer is flushed into storage first, under its own lock,
     * so buffered events are included in readAll. The cursor is committed after reading and closed
     * even if reading fails.
     */
    protected List<JSONObject> loadPendingEvents() {
        context.getWorker().checkThread();

        List<JSONObject> pending = new ArrayList<JSONObject>();

        // file access
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            StorageProvider db = dbProvider.getStorage();
            synchronized (buffer) {
                buffer.flush();
                EventCursor events = db.openCursor();
                try {
                    pending = events.readAll();
                    events.commit();
                } finally {
                    events.close();
                }
            }
        } finally {
            StrictMode.setThreadPolicy(policy);
        }

        return pending;
    }

    /**
     * Returns false off the worker thread instead of calling countPending, which checks the
     * thread.
     */
    protected boolean hasPending() {
        if (!context.getWorker().isCurrentThread()) {
            return false;
        }
        return countPending() != 0;
    }

    /**
     * Nothing is flushed here, so buffered events are added separately. For example, 3 stored and
     * 2 buffered give 5.
     */
    protected int countPending() {
        context.getWorker().checkThread();

        int count = 0;

        // file access
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            StorageProvider db = dbProvider.getStorage();
            synchronized (buffer) {
                EventCursor events = db.openCursor();
                try {
                    count = events.count() + buffer.size();
                    events.commit();
                } finally {
                    events.close();
                }
            }
        } finally {
            StrictMode.setThreadPolicy(policy);
        }

        return count;
    }

    protected void send(final List<JSONObject> events, final HttpURLConnection connection) {
        eventSink.send(events, connection);
    }

    private void dispatch(RequestBuilder<?,?> event, EntryStoreFlushing persistence) {
        eventSink.submit(event, persistence);
    }

    /**
     * While the sink is suspended, requests are dropped silently, with no filling and no dispatch.
     */
    private void enqueue(RequestBuilder<?,?> event, EntryStoreFlushing persistence) {
        if (eventSink.isSuspended()) {
            return;
        }

        fill(event);
        dispatchEvent(event, persistence);
    }

    private void fill(RequestBuilder<?,?> event) {
        fillTiming(event, context.getSession().getClaimNumerator(), context.getSession().getClaimDenominator());
    }

    /**
     * Claim numerator and denominator are read fresh from the session for each request, but the
     * timestamp is always the fixed startTime.
     */
    private void fillTiming(RequestBuilder<?,?> event, long claimNumerator, long claimDenominator) {
        applyTiming(event, claimNumerator, claimDenominator);
        stamp(event);
    }

    private void stamp(RequestBuilder<?,?> event) {
        // Attributes are captured as they are at enqueue time, not when the request is later sent.
        event.setParams(attributes.getByFilter(AttributeProfile.defaultFilter()));
    }

    private void applyTiming(RequestBuilder<?,?> event, long claimNumerator, long claimDenominator) {
        event.setClaimNumerator(claimNumerator);
        event.setClaimDenominator(claimDenominator);
        event.setTimestamp(startTime);
    }

    private EventSink createSink() {
        return new EventUploader(this);
    }

    static {
        // Set once at class load, before the constructor looks up methods with these keys or logs
        // with the message.
        bindFailedMessage = decode("");

        dispatchMethodKey = decode("");

        sessionMethodKey = decode("");
    }

    // Strings are kept XOR-obfuscated and decoded once when the class loads.
    private static String decode(String encoded) {
        // Each character is XORed with a key chosen by its index modulo 5. The keys for positions
        // 3 and 4 are both 116, so the five-step cycle uses four distinct values.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 116;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String bindFailedMessage;

    private static final String dispatchMethodKey;

    private static final String sessionMethodKey;
}
